package com.alexbbb.uploadservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the upload-service library's request (not served by the registries here): it keeps
 * what the app puts in it, with only the members the app calls. Nothing here sends it.
 */
public class UploadRequest {
	final Context context;
	final String uploadId;
	final String url;
	String method = "POST";
	final List<String[]> files = new ArrayList<String[]>();
	final Map<String, String> parameters = new LinkedHashMap<String, String>();
	int notificationIcon;
	String notificationTitle, notificationMessage, notificationCompleted, notificationError;
	boolean autoClearOnSuccess;

	public UploadRequest(Context context, String uploadId, String url) {
		this.context = context;
		this.uploadId = uploadId;
		this.url = url;
	}

	public void addFileToUpload(String path, String parameterName, String fileName, String contentType) {
		files.add(new String[] { path, parameterName, fileName, contentType });
	}

	public void addParameter(String name, String value) {
		parameters.put(name, value);
	}

	public void setNotificationConfig(int icon, String title, String message, String completed, String error,
			boolean autoClearOnSuccess) {
		this.notificationIcon = icon;
		this.notificationTitle = title;
		this.notificationMessage = message;
		this.notificationCompleted = completed;
		this.notificationError = error;
		this.autoClearOnSuccess = autoClearOnSuccess;
	}

	public void setMethod(String method) {
		this.method = method;
	}
}
