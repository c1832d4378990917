package com.garmedor.xmppfiletransfer;

import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Same shape as PojoXmppFile but carries a Runnable instead of an AsyncTask, keeps no readable
 * size text and lets the stream ID change.
 */
public class PojoXmppFileForCloud {
	
	
	/**
	 * These enums are separate types from PojoXmppFile's, so same-named values are not
	 * interchangeable between the two classes.
	 */
	public static enum ProgressStatus{
		REQUESTING,REQUESTINGSIZE,ACCEPTED,INPPROGRESS,COMPLETED, NULL
	}
	public static enum TransferType{
		INCOMING,OUTGOING,CLOUDINCOMING,NULL
	}
	
	private String nameWithFullJabberID;
	private String fileSenderReceiverName;
	private String fileName;
	private long fullFileSize;
	/**
	 * No default value, so a null ID is possible; equals then catches the exception and returns
	 * false.
	 */
	private String streamID;
	private String filePath;
	private int percentOfDownload;
	ProgressBar pbTransferProgress;
	TextView tvProgress,tvDataWritten;
	private ProgressStatus progressStatus=ProgressStatus.NULL;
	private TransferType transferDirection=TransferType.NULL;
	private long dataWrite;
	Runnable fileTransferRunnable;
	/**
	 * Only fills streamID, leaving every other field at its default; reached solely through
	 * getDummy.
	 */
	private PojoXmppFileForCloud(String streamID)
	{
		this.streamID=streamID;
	}
	public PojoXmppFileForCloud(String nameWithFullJabberID,
								String fileSenderReceiverName,
								String fileName, long fullFileSize,
								String streamID, String filePath,
								TransferType transferDirection,
								ProgressStatus progressStatus, Runnable fileTransferRunnable)
	{
		super();
		this.nameWithFullJabberID=nameWithFullJabberID;
		this.fileSenderReceiverName = fileSenderReceiverName;
		this.fileName = fileName;
		this.fullFileSize = fullFileSize;
		this.streamID = streamID;
		this.filePath = filePath;
		this.progressStatus = progressStatus;
		this.transferDirection = transferDirection;
		this.fileTransferRunnable = fileTransferRunnable;
	}
	/**
	 * @return the nameWithFullJabberID
	 */
	public String getNameWithFullJabberID()
	{
		return nameWithFullJabberID;
	}
	/**
	 * @param nameWithFullJabberID the nameWithFullJabberID to set
	 */
	public void setNameWithFullJabberID(String nameWithFullJabberID)
	{
		this.nameWithFullJabberID = nameWithFullJabberID;
	}
	/**
	 * @return the fileSenderReceiverName
	 */
	public String getFileSenderReceiverName()
	{
		return fileSenderReceiverName;
	}
	/**
	 * @param fileSenderReceiverName the fileSenderReceiverName to set
	 */
	public void setFileSenderReceiverName(String fileSenderReceiverName)
	{
		this.fileSenderReceiverName = fileSenderReceiverName;
	}
	/**
	 * @return the fileName
	 */
	public String getFileName()
	{
		return fileName;
	}
	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}
	/**
	 * @return the streamID
	 */
	public String getStreamID()
	{
		return streamID;
	}
	/**
	 * @return the filePath
	 */
	public String getFilePath()
	{
		return filePath;
	}
	/**
	 * @param filePath the filePath to set
	 */
	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}
	/**
	 * @return the progressStatus
	 */
	public ProgressStatus getProgressStatus()
	{
		return progressStatus;
	}
	/**
	 * @param progressStatus the progressStatus to set
	 */
	public void setProgressStatus(ProgressStatus progressStatus)
	{
		this.progressStatus = progressStatus;
	}
	/**
	 * @return the transferDirection
	 */
	public TransferType getTransferDirection()
	{
		return transferDirection;
	}
	/**
	 * @param transferDirection the transferDirection to set
	 */
	public void setTransferDirection(TransferType transferDirection)
	{
		this.transferDirection = transferDirection;
	}
	public static PojoXmppFileForCloud getDummy(String streamId)
	{
		return new PojoXmppFileForCloud(streamId);
	}
	
	@Override
	public boolean equals(Object object)
	{
		try
		{
			// Compares stream IDs only, so any two objects with the same ID are treated as the
			// same transfer.
			return (object instanceof PojoXmppFileForCloud && this.getStreamID().equals(((PojoXmppFileForCloud)object).getStreamID()));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}
	/**
	 * @return the pbTransferProgress
	 */
	public ProgressBar getPbTransferProgress()
	{
		return pbTransferProgress;
	}
	/**
	 * @param pbTransferProgress the pbTransferProgress to set
	 */
	public void setPbTransferProgress(ProgressBar pbTransferProgress)
	{
		this.pbTransferProgress = pbTransferProgress;
	}
	/**
	 * @return the percentOfDownload
	 */
	public int getPercentOfDownload()
	{
		return percentOfDownload;
	}
	/**
	 * @param percentOfDownload the percentOfDownload to set
	 */
	public void setPercentOfDownload(int percentOfDownload)
	{
		this.percentOfDownload = percentOfDownload;
	}
	public Boolean isDownloadComplete()
	{
		// True only at exactly 100; any other value, including one above 100, reports false.
		if(percentOfDownload==100)
			return true;
		else
			return false;
	}
	/**
	 * @return the fullFileSize
	 */
	public long getFullFileSize()
	{
		return fullFileSize;
	}
	/**
	 * @param fullFileSize the fullFileSize to set
	 */
	public void setFullFileSize(int fullFileSize)
	{
		// The parameter is an int, so this setter cannot store sizes above Integer.MAX_VALUE even
		// though the field and constructor take a long.
		this.fullFileSize = fullFileSize;
	}
	/**
	 * @return the tvProgress
	 */
	public TextView getTvProgress()
	{
		return tvProgress;
	}
	/**
	 * @param tvProgress the tvProgress to set
	 */
	public void setTvProgress(TextView tvProgress)
	{
		this.tvProgress = tvProgress;
	}
	/**
	 * @return the dataWrite
	 */
	public long getDataWrite()
	{
		return dataWrite;
	}
	/**
	 * @param dataWrite the dataWrite to set
	 */
	public void setDataWrite(long dataWrite)
	{
		// No readable text is derived here, unlike PojoXmppFile.
		this.dataWrite = dataWrite;
	}
	/**
	 * @return the tvDataWritten
	 */
	public TextView getTvDataWritten()
	{
		return tvDataWritten;
	}
	/**
	 * @param tvDataWritten the tvDataWritten to set
	 */
	public void setTvDataWritten(TextView tvDataWritten)
	{
		this.tvDataWritten = tvDataWritten;
	}
	/**
	 * Set only by the public constructor; null for objects built by getDummy.
	 */
	public Runnable getFileTransferRunnable()
	{
		return fileTransferRunnable;
	}
	/**
	 * @param streamID the streamID to set
	 */
	public void setStreamID(String streamID)
	{
		// Changing the ID changes equality, so lookups by the old ID stop matching this object.
		this.streamID = streamID;
	}
	
	

}
