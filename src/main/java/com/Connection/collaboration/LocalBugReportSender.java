package com.Connection.collaboration;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.acra.ACRA;
import org.acra.ACRAConstants;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;

/**
 * Simple and silly sender of crash reports to local storage
 */
public class LocalBugReportSender implements ReportSender {

  private final Map<ReportField, String> mMapping = new HashMap<ReportField, String>();
  private FileWriter crashReport = null;

  /**
   * Opens the log file on external storage in append mode.
   */
  public LocalBugReportSender(Context context) {
	  File logFile = new File(Environment.getExternalStorageDirectory(),"Collab8_log.txt");
	try {
		crashReport  = new FileWriter(logFile, true);
	} catch (IOException e) {
		e.printStackTrace();
	}
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void send(CrashReportData report) {
	    if (crashReport == null) {
	    	return;
	    }
	    final Map<String, String> finalReport = remap(report);
	    BufferedWriter bufferedWriter;
	    try {
			bufferedWriter = new BufferedWriter(crashReport);
			for(Map.Entry<String, String> entry: finalReport.entrySet())
			{
				bufferedWriter.append("[" + entry.getKey() + "]=" + entry.getValue());
			}
			bufferedWriter.flush();
		} catch (IOException e) {
		}
	

  }

  private boolean isNull(String aString) {
    return aString == null || ACRAConstants.NULL_VALUE.equals(aString);
  }

  /**
   * Convert to a Map of String to String, also using the mapping supplied.
   * 
   * @param report Map of {@link ReportField} to {@link String}
   * @return Map of {@link String} to {@link String}
   */
  private Map<String, String> remap(Map<ReportField, String> report) {

    ReportField[] fields = ACRA.getConfig().customReportContent();
    if (fields.length == 0) {
      fields = ACRAConstants.DEFAULT_REPORT_FIELDS;
    }

    final Map<String, String> finalReport = new HashMap<String, String>(report.size());
    for (ReportField field : fields) {
      if (mMapping == null || mMapping.get(field) == null) {
        finalReport.put(field.toString(), report.get(field));
      } else {
        finalReport.put(mMapping.get(field), report.get(field));
      }
    }
    return finalReport;
  }
}
