package com.valvira.panqq;

import com.valvira.panqq.chat.EMConversation;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.VideoMessageBody;
import com.valvira.panqq.main.PathUtil;

import java.io.File;

// 视频消息包（消息类型5），对应 VideoMessageBody；随包传送的是视频缩略图
public class VideoMessagePacket extends MessagePacket {

	private String thumbName; //缩略图名
	private int picFileLength; //缩略图长度
	private String remoteUrl; //发送方的视频路径
	private long videoFileLength; //视频文件长度
	private int timeLength; //视频时长

	public VideoMessagePacket(EMMessage msg, int sendId, int recvId) {
		super.bindMessage(msg, sendId, recvId);
		this.version = 5;
		VideoMessageBody body = (VideoMessageBody) this.message.getBody();
		this.thumbName = body.getThumbName();
		this.picFileLength = body.getPicFileLength();
		this.remoteUrl = body.getLocalUrl();
		this.videoFileLength = body.getVideoFileLength();
		this.timeLength = body.getTimeLength();
		this.packetType = this.chatType * 0x10 + this.version;
		this.parsed = 1;
	}

	public VideoMessagePacket(byte[] data) {
		super.parsePacket(data);
		parseContent();
	}

	public VideoMessagePacket(byte[] data, int sendId, int recvId, int chatType, int length, long time) {
		super.parseFields(data, sendId, recvId, chatType, length, time);
		this.version = 5;
		parseContent();
	}

	private void parseContent() {
		if (this.parsed <= 0)
			return;
		this.parsed = 0;
		if (this.content == null)
			return;
		if (this.content.length() <= 10)
			return;
		String[] strs = this.content.split("\\,");
		if (strs.length < 5)
			return;
		this.thumbName = strs[0];
		this.picFileLength = Integer.parseInt(strs[1]);
		this.remoteUrl = strs[2];
		this.videoFileLength = Long.parseLong(strs[3]);
		this.timeLength = Integer.parseInt(strs[4]);
		this.parsed = 1;
	}

	@Override
	public void decode() {
		if (this.parsed <= 0)
			return;
		this.message = EMMessage.createRecvMessage(5);
		this.message.addBody(new VideoMessageBody(this.thumbName, this.picFileLength,
				this.remoteUrl, this.videoFileLength, this.timeLength));
	}

	@Override
	public void deliver() {
		if (this.parsed <= 0)
			return;
		decode();
		super.deliver();
	}

	@Override
	public void updateRecent() {
		if (this.parsed <= 0)
			return;
		this.content = "[视频]";
		super.updateRecent();
	}

	@Override
	public int addToConversation(EMConversation conversation, int flags, int from, long filePos) {
		if (this.parsed <= 0)
			return 0;
		this.message = EMMessage.createRecvMessage(5);
		this.message.addBody(new VideoMessageBody(this.thumbName, this.picFileLength,
				this.remoteUrl, this.videoFileLength, this.timeLength, flags));
		super.addToConversation(conversation, flags, from, filePos);
		return 1;
	}

	@Override
	public int createRecent(int toId, boolean unread) {
		if (this.parsed <= 0)
			return 0;
		this.content = "[视频]";
		super.createRecent(toId, unread);
		return 1;
	}

	@Override
	public byte[] buildPacket() {
		this.content = this.thumbName + "," + this.picFileLength + "," + this.remoteUrl
				+ "," + this.videoFileLength + "," + this.timeLength;
		return super.buildPacket();
	}

	// 接收缩略图的本地路径，与 VideoMessageBody.getLocalThumb() 相同
	public String getFilePath() {
		if (this.parsed <= 0)
			return "";
		if (!isSingleName(this.thumbName))
			return "";
		return PathUtil.getInstance().getVideoPath() + File.separator + "tv" + this.thumbName;
	}

	public String getFileName() {
		return this.thumbName;
	}

	public int getBodyLength() {
		return this.picFileLength;
	}

	private static boolean isSingleName(String name) {
		return name.length() > 0 && name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& !".".equals(name) && !"..".equals(name);
	}
}
