// Stand-in for the maker's paas SDK SdkException: a failed remote call, with the error code and the server's causes.
package com.galmetra.paas.sdk.domain;

import java.util.LinkedHashMap;
import java.util.Map;

public class SdkException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	/** 没有会话或会话已失效的调用被服务器拒绝 */
	public static final String SESSION_EXPIRED = "sdk.session.expired";
	private final String errorCode;
	private final Map<String, String> serverDetailCauses;

	public SdkException(String errorCode, Map<String, String> causes, Throwable cause) {
		super(errorCode + (causes == null || causes.isEmpty() ? "" : " " + causes), cause);
		this.errorCode = errorCode;
		this.serverDetailCauses = causes == null ? new LinkedHashMap<String, String>() : causes;
	}

	public String getErrorCode() {
		return errorCode;
	}

	/** 服务器给出的详细原因，如 {"status_code":"500","message":"cause:...;"} */
	public Map<String, String> getServerDetailCauses() {
		return serverDetailCauses;
	}

	/** 服务器的原因信息（"cause:...;"），没有时为错误码 */
	public String getSimpleMessage() {
		String message = serverDetailCauses.get("message");
		return message != null ? message : errorCode;
	}
}
