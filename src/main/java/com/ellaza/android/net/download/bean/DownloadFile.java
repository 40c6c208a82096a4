/*
 * Carries one download's fields between the DAO and its callers as plain getters and setters, with
 * toString printing every field.
 */
package com.ellaza.android.net.download.bean;

/**
 * One download record: where the file comes from, where it is stored, its size, how much of it
 * has been downloaded and its status.
 */
public class DownloadFile {

	private String id;
	private String url;
	private String filePath;
	/**
	 * fileSize and downloadLocation are longs, so values past the int range of about 2.1 billion
	 * fit; HostAppExample stores 1024 for downloadLocation against 2048 for fileSize.
	 */
	private long fileSize;
	private long downloadLocation;
	private int downloadStatus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getDownloadLocation() {
		return downloadLocation;
	}

	public void setDownloadLocation(long downloadLocation) {
		this.downloadLocation = downloadLocation;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	/**
	 * Prints every field, the URL and path included, so all of them appear wherever the record is
	 * printed.
	 */
	@Override
	public String toString() {
		return "DownloadFile{id='" + id + "', url='" + url + "', filePath='" + filePath + "', fileSize=" + fileSize
				+ ", downloadLocation=" + downloadLocation + ", downloadStatus=" + downloadStatus + "}";
	}
}
