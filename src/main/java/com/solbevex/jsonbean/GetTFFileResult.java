/*
 * Wraps a list of TFFileBean in its one public field, record.
 */
package com.solbevex.jsonbean;

import java.util.List;

public class GetTFFileResult {
	public List<TFFileBean> record;
}
