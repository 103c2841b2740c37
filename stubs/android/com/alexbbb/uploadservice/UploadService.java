package com.alexbbb.uploadservice;

/**
 * Stand-in for the upload-service library (not served by the registries here): only the member
 * the app uses. The app never starts an upload through it (PUBLICACIONES uploads the photos).
 */
public class UploadService {
	public static String NAMESPACE = "com.alexbbb";
}
