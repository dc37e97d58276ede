/*
 * Plain mutable holder for one decode outcome: a success flag with an error code and message, the
 * meter's identity, command code and time, the decoded data items, an optional reply frame, and
 * whether a command may be sent now. Values are only stored and returned through the accessors;
 * nothing is checked or derived here.
 */
package com.lansavio.codec;

import com.lansavio.codec.engine.CodecDataItem;

import java.util.List;

/**
 * Commerce30.Decode的解码结果
 */
public class DecodeResult {

	/**
	 * False until set, so a result that is never filled in reads as failed.
	 */
	private boolean success;
	private String errCode;
	private String errMsg;
	private String meterCode;
	private String meterType;
	private String cmdCode;
	private String time;
	private List<CodecDataItem> dataItems;
	// 回复报文
	private byte[] echoData;
	// 是否可下发命令
	private boolean cmdable = true;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getErrCode() {
		return errCode;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public String getMeterCode() {
		return meterCode;
	}

	public void setMeterCode(String meterCode) {
		this.meterCode = meterCode;
	}

	public String getMeterType() {
		return meterType;
	}

	public void setMeterType(String meterType) {
		this.meterType = meterType;
	}

	public String getCmdCode() {
		return cmdCode;
	}

	public void setCmdCode(String cmdCode) {
		this.cmdCode = cmdCode;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public List<CodecDataItem> getDataItems() {
		return dataItems;
	}

	public void setDataItems(List<CodecDataItem> dataItems) {
		this.dataItems = dataItems;
	}

	public byte[] getEchoData() {
		return echoData;
	}

	/**
	 * Keeps the caller's array itself, so later changes to that array show through getEchoData.
	 */
	public void setEchoData(byte[] echoData) {
		this.echoData = echoData;
	}

	public boolean isCmdable() {
		return cmdable;
	}

	public void setCmdable(boolean cmdable) {
		this.cmdable = cmdable;
	}
}
