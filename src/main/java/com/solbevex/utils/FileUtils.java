/*
 * Declares an empty utility class with no fields or methods.
 */
package com.solbevex.utils;

public class FileUtils {
}
