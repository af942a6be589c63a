/*
 * Holds one local video's paths, timing, format, size and upload fields as public fields, with no
 * behaviour.
 */
package com.zenbedor.ui.video.upload;

/**
 * A local video found by the scan, and what is sent when it is uploaded.
 */
public class AnimInfo {
	public String filepath;
	public String thumbpath; // 封面
	public String createtime;
	public String source;
	public String format;
	public String des;
	public String tag;
	public String osstoken;
	public int dur; // 时长
	public int width;
	public int height;
	public long size;
}
