package com.quametor.app;

/**
 * One file of a multipart/form-data request: sent as the field formName, named fileName.
 */
public class FormFile {
	public String fileName;
	public byte[] data;
	public String formName;
	public String contentType;

	public FormFile(String fileName, byte[] data, String formName, String contentType) {
		this.fileName = fileName;
		this.data = data;
		this.formName = formName;
		this.contentType = contentType == null ? "application/octet-stream" : contentType;
	}
}
