/*
 * Declares no fields or methods; an instance carries only its type.
 */
package com.solbevex.jsonbean;

public class ServerLogsDetail {
}
