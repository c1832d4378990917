package com.garmedor.xmppfiletransfer;

import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.CalraDor.collab8.Utils.CollabUtility;

/**
 * State of one file transfer plus the views showing its progress; equality depends on the stream
 * ID alone.
 */
public class PojoXmppFile{
	
	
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
	private String streamID="";
	private String filePath;
	private int percentOfDownload;
	/**
	 * Widget references are stored here, so each transfer object keeps the views it last drew
	 * into.
	 */
	ProgressBar pbTransferProgress;
	TextView tvProgress,tvDataWritten;
	/**
	 * Both enums start as NULL until a constructor or setter assigns a real value.
	 */
	private ProgressStatus progressStatus=ProgressStatus.NULL;
	private TransferType transferDirection=TransferType.NULL;
	private long dataWrite;
	private String readableDataWrite="";
	String readableFullSize="";
	/**
	 * Set only by the public constructor and has no setter; stays null for objects built by
	 * getDummy.
	 */
	AsyncTask asyncTransfer;
	/**
	 * Only fills streamID, leaving every other field at its default; reached solely through
	 * getDummy.
	 */
	private PojoXmppFile(String streamID)
	{
		this.streamID=streamID;
	}
	public PojoXmppFile(String nameWithFullJabberID,
						String fileSenderReceiverName,
						String fileName, long fullFileSize,
						String streamID, String filePath,
						TransferType transferDirection,
						ProgressStatus progressStatus, AsyncTask asyncTransfer)
	{
		super();
		this.nameWithFullJabberID=nameWithFullJabberID;
		this.fileSenderReceiverName = fileSenderReceiverName;
		this.fileName = fileName;
		this.fullFileSize = fullFileSize;
		// Must come after the fullFileSize assignment, because the readable text is computed from
		// that field.
		setReadableFullSize();
		this.streamID = streamID;
		this.filePath = filePath;
		this.progressStatus = progressStatus;
		this.transferDirection = transferDirection;
		this.asyncTransfer = asyncTransfer; 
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
	/**
	 * Builds a key object for equals-based lookups such as indexOf or remove, which match on
	 * stream ID only.
	 */
	public static PojoXmppFile getDummy(String streamId)
	{
		return new PojoXmppFile(streamId);
	}
	
	/**
	 * Compares stream IDs only; if this object's ID is null the exception is caught and the result
	 * is false.
	 */
	@Override
	public boolean equals(Object object)
	{
		try
		{
			return (object instanceof PojoXmppFile && this.getStreamID().equals(((PojoXmppFile)object).getStreamID()));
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
	/**
	 * True only at exactly 100; any other value, including one above 100, reports false.
	 */
	public Boolean isDownloadComplete()
	{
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
	public void setFullFileSize(long fullFileSize)
	{
		this.fullFileSize = fullFileSize;
		// Keeps readableFullSize in step with every size change.
		setReadableFullSize();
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
		this.dataWrite = dataWrite;
		// Keeps readableDataWrite in step, so the text always matches the last value set.
		setReadableDataWrite(dataWrite);
		
	}
	
	private void setReadableDataWrite(long changedDataWrite)
	{
		this.readableDataWrite = CollabUtility.readableFileSize(CollabUtility.parseIntToLong(changedDataWrite));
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
	 * @return the readableDataWrite
	 */
	public String getReadableDataWrite()
	{
		return readableDataWrite;
	}
	private void setReadableFullSize()
	{
		this.readableFullSize = CollabUtility.readableFileSize(CollabUtility.parseIntToLong(getFullFileSize()));
	}
	/**
	 * @return the readableFullSize
	 */
	public String getReadableFullSize()
	{
		return readableFullSize;
	}
	public AsyncTask getAsyncTransfer()
	{
		return asyncTransfer;
	}
	
}
