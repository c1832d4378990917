/*
 * Parses an XML string of third-party apps into mainObj.thirdPartyFeatureList as name and icon-URL
 * pairs. doInBackground takes the XML as its first parameter and parses it with a DOM builder that
 * rejects DOCTYPE declarations. It reads the first Name and Img text of each App element.
 * onPostExecute sends "THIRDPARTYLISTUPDATE" only when at least one entry was loaded, and isBusy
 * stays true from onPreExecute until the task is posted or cancelled.
 */
package com.CalraDor.collab8;

import android.content.Context;
import android.os.AsyncTask;

import com.CalraDor.collab8.Pojo.PojoFeature;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AsyncThirdPartyAppListLoading extends AsyncTask<String, String, String>  {
	
	private final static String Tag=AsyncThirdPartyAppListLoading.class.getName();
	
	public boolean isBusy=false;
	MainClass mainObj;
	
	Timer pauseTimer;

	public AsyncThirdPartyAppListLoading(Context context) {
		super();
		mainObj=MainClass.getMainObj();
	}

	@Override
	protected String doInBackground(String... params) {
		isBusy=true;
		String xmlRecords=params[0];
		// An empty string skips parsing and leaves thirdPartyFeatureList as it was.
		if(xmlRecords.equalsIgnoreCase("")){
			isBusy=false;
		}else{
		    Document document = null;
		    ByteArrayInputStream ip = null;
		    try {
				ip =new ByteArrayInputStream(xmlRecords.getBytes("UTF-8")) ;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		                // Reject DOCTYPEs so that external entities are never resolved
		                try {
		                    // If the parser does not support this feature, the catch falls back to
		                    // not expanding entity references.
		                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		                } catch (ParserConfigurationException e) {
		                    factory.setExpandEntityReferences(false);
		                }
		                DocumentBuilder builder;
		                try {
		                    builder = factory.newDocumentBuilder();
		                   
		                } catch (ParserConfigurationException e) {
		                	builder = null;
		                    e.printStackTrace();
		                }
		                try {
		                    document =  builder.parse(ip);
		                   
		                } catch (SAXException e) {
		                    e.printStackTrace();
		                } catch (IOException e) {
		                    e.printStackTrace();
		                }
		    
		    	// The list is replaced before the null check, so a failed parse leaves it empty
		    	// and onPostExecute sends no notification.
		    	mainObj.thirdPartyFeatureList=new ArrayList<PojoFeature>();  
		    	if(document==null){
		    		return null;
		    	}
				NodeList nodeList = document.getElementsByTagName("App");

				for (int i = 0; i < nodeList.getLength(); i++) {
					Element nodeE1=(Element) nodeList.item(i);
						// An App element with no Name or Img child makes item(0) return null, and
						// this call then throws.
						String appname=nodeE1.getElementsByTagName("Name").item(0).getTextContent();
						String iconurl=nodeE1.getElementsByTagName("Img").item(0).getTextContent();
						mainObj.thirdPartyFeatureList.add(new PojoFeature(appname, iconurl));
					}
		}
		return null;
	}
	@Override
	protected void onPostExecute(String xmlRecords) {
		super.onPostExecute(xmlRecords);
		isBusy=false;
		if(mainObj.thirdPartyFeatureList.size()>0){
			mainObj.notifyObserver("THIRDPARTYLISTUPDATE");
		}
	}
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);

	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
		isBusy=false;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		isBusy=true;
	}
	public void pauseTask(){
		// The Timer fires once after 2000 ms and cancels itself so its thread ends; pauseTimer
		// keeps only the latest timer.
		final Timer timer=new Timer();
		pauseTimer=timer;
		pauseTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				resumeTask();
				timer.cancel();
			}
		}, 2000);
	}
	public void resumeTask(){
		
	}
}
