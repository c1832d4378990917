/*
 * Opens a TLS XMPP session with Smack for a collaboration room, logs in, announces this device's
 * presence and keeps the roster tied to the host MainClass. isXMPPLogin stores the MainClass and
 * calls xmppConnection, which builds a configuration from the server app version and connection
 * type, connects, and spins until a connection listener clears the shared connecting flag. It then
 * logs in through registerSelfRoster and loads the roster. Roster presence changes reach
 * retrieveState_mode, which ends the session when the admin goes unavailable and otherwise hands
 * the presence to MainClass. An error close, a failed reconnection or a failed ping logs out and
 * returns to the login view, and logout detaches the listeners and disconnects.
 */
package com.Connection.collaboration;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.Welnonex.collaboration.CLoginActivity;
import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.PojoGetParticipantListUser;
import com.CalraDor.collab8.Utils.CollabUtility;

import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.roster.RosterLoadedListener;
import org.jivesoftware.smack.sasl.provided.SASLPlainMechanism;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.bytestreams.socks5.Socks5Proxy;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;

import src.com.VncGateway.sslconnection.SSLSocketClient;

/**
 * Most methods and listeners dereference mainClass, so isXMPPLogin has to run first on an
 * instance.
 */
public class XMPPLoginConfig {
	public XMPPTCPConnectionConfiguration connConfig;
	public AbstractXMPPConnection connection;
	MainClass mainClass;
    /**
     * Set true just before connect() and cleared by the connection listener callbacks on Smack's
     * threads; xmppConnection spins on it.
     */
    public boolean connecting = false;
	/**
	 * 12-hour clock with an AM/PM marker, used only in the error-close log line.
	 */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("hh:mm:ss aaa");
	private static final String TAG = "XMPPLoginConfig";
	/**
	 * Holds the available presence last sent by registerSelfRoster.
	 */
	public Presence presence;
	/**
	 * Created and given the ping-failed listener in registerSelfRoster; logout sets it back to
	 * null.
	 */
	public PingManager pingManager;
	/**
	 * Current roster, assigned from several paths (xmppConnection, onRosterLoaded, getRoster,
	 * getRosterEntries); rosterListener is attached to whatever it holds.
	 */
	private Roster loginroster;
    /**
     * Static and mutable, so a change affects every configuration built afterwards in
     * xmppConnection.
     */
    public static int XMPP_PORT = 5222;//In General 5222 port is used


    //Converts each character of the string to its hexadecimal code
    public static String convertStringToHex ( String str ){

        // Digits are not padded, so "Ab" becomes "41"+"62" = "4162" but a newline gives just "a";
        // an empty string gives "".
        char[] chars = str.toCharArray();
        StringBuffer hex = new StringBuffer();
        for (char aChar : chars) {
            hex.append(Integer.toHexString(aChar));
        }
        return hex.toString();
    }


	//remove the abnormal IP from the Proxy class
	private void removeAbnormalIP(){
		// Only the Wi-Fi address is considered; without Wi-Fi info the list stays empty.
		WifiManager wManager = (WifiManager) mainClass.currentContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wManager.getConnectionInfo();		
		// Get an instance of the local Socks5 proxy for file transfer
		Socks5Proxy proxy = Socks5Proxy.getSocks5Proxy();
		// Now replace the invalid local network addresses.  
		// With "correct" or "reachable" local addresses so that Smack is able to transfer files to its local IP address
		List<String> ips = new ArrayList<String>();
		if(info != null){
			int ip = info.getIpAddress();
			// The int from getIpAddress holds the first octet in its lowest byte, so 0x0A01A8C0 is
			// read as 192.168.1.10.
			String ipString = ""+((ip >> 0) & 0xff)+"."+((ip >> 8) & 0xff)+"."+((ip >> 16) & 0xff)+"."+((ip >> 24) & 0xff);
			if (!ipString.equals("0.0.0.0")) {
				ips.add(ipString);
			}
		}
		// The proxy's local address list is replaced by this list, which can be empty.
		proxy.replaceLocalAddresses(ips);
	}


	// Certificate Settings - START
	// accepts every certificate
	private TrustManager localTrustmanager = new X509TrustManager() {
		public void checkClientTrusted(java.security.cert.X509Certificate[] arg0,
				String arg1) {
		}

		public void checkServerTrusted(java.security.cert.X509Certificate[] arg0,
				String arg1) {
		}

		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
	};

	// accepts every host name
	HostnameVerifier hostnameVerifier = new HostnameVerifier(){
		@Override
		public boolean verify(String str, SSLSession session) {
			return true;
		}
	};
	// Certificate Settings - END

	@SuppressWarnings("deprecation")
	private Boolean xmppConnection(String loc_IP,String service_Name,String nick_Name) {
		System.out.println("loc_IP "+loc_IP+" nick_Name "+nick_Name);
		// The resource suffix is appended only in the branches for server version 33 and above.
		String resource = mainClass.getMainObj().strP5Val;
		SmackConfiguration.DEBUG = true;

        // Parsed before the try block, so a non-numeric version string throws out of
        // xmppConnection and isXMPPLogin turns it into false. From version 40 on, the nickname is
        // sent hex-encoded, e.g. "bob" becomes "626f62".
        if(Integer.parseInt(LoginConnection.srvrServerAppVersion)>=40) {
            nick_Name = convertStringToHex(nick_Name);

        }
        System.out.println(" nick_Name "+nick_Name);


        // Only the references are dropped; the old connection is disconnected by logout, not here.
        if (connection != null || this.connConfig != null) {
		    this.connection = null;
		    this.connConfig = null;
		}
		try {
			SSLContext sc=null;
			// The protocol depends on the SDK level: devices below Jelly Bean get the TLSv1 mode,
			// later ones TLSv1.2.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
		      sc = SSLContext.getInstance(SSLSocketClient.SSLMode.TLSv1.toString());
		    } else {
		      sc = SSLContext.getInstance(SSLSocketClient.SSLMode.TLSv1_2.toString());
		    }
			// Null key managers mean no client certificate is offered.
			sc.init(null, new TrustManager[] { localTrustmanager }, new SecureRandom());
			this.connConfig = null;
			// A room-code login always uses the resource "iPad" and the IP as service name;
			// otherwise the server version and connection type pick the configuration.
			if(mainClass.nick_Room_Code){
				connConfig = XMPPTCPConnectionConfiguration.builder()
						.setServiceName(loc_IP)
						.setHost(loc_IP)
						.setPort(XMPP_PORT)
						.setCompressionEnabled(false)
						.setDebuggerEnabled(true).setCustomSSLContext(sc)
						.setSecurityMode(ConnectionConfiguration.SecurityMode.required)
						.setHostnameVerifier(hostnameVerifier)
						.setUsernameAndPassword(nick_Name, "YOUR_XMPP_PASSWORD")
						.setSendPresence(false)
						.setResource("iPad")
						.build();
			}else{
				// Examples: version 35 with type "2" uses service_Name and resource
				// "Tablet_2_"+resource; version 30 with type "1" uses the IP and "Tablet_1";
				// version 21 or lower always uses "Tablet". For versions above 21, a type other
				// than "1" or "2" leaves connConfig null.
				if(Integer.parseInt(LoginConnection.srvrServerAppVersion)>=33){
					if(mainClass.appVariable.strChkConnectionType.equals("1")){
						connConfig = XMPPTCPConnectionConfiguration.builder()
								.setServiceName(loc_IP)
								.setHost(loc_IP)
								.setPort(XMPP_PORT)
								.setCompressionEnabled(false)
								.setDebuggerEnabled(true).setCustomSSLContext(sc)
								.setSecurityMode(ConnectionConfiguration.SecurityMode.required)
								.setHostnameVerifier(hostnameVerifier)
								.setUsernameAndPassword(nick_Name, "YOUR_XMPP_PASSWORD")
								.setSendPresence(false)
								.setResource("Tablet_1_" + resource)
								.build();
					}else if(mainClass.appVariable.strChkConnectionType.equals("2")) {
						// Type "2" sends service_Name as the XMPP domain while still connecting to
						// loc_IP; type "1" uses the IP for both.
						connConfig = XMPPTCPConnectionConfiguration.builder()
								.setServiceName(service_Name)
								.setHost(loc_IP)
								.setPort(XMPP_PORT)
								.setCompressionEnabled(false)
								.setDebuggerEnabled(true).setCustomSSLContext(sc)
								.setSecurityMode(ConnectionConfiguration.SecurityMode.required)
								.setHostnameVerifier(hostnameVerifier)
								.setUsernameAndPassword(nick_Name, "YOUR_XMPP_PASSWORD")
								.setSendPresence(false)
								.setResource("Tablet_2_" + resource)
								.build();
					}
				}else if(Integer.parseInt(LoginConnection.srvrServerAppVersion)>21){
					if(mainClass.appVariable.strChkConnectionType.equals("1")) {
						connConfig = XMPPTCPConnectionConfiguration.builder()
								.setServiceName(loc_IP)
								.setHost(loc_IP)
								.setPort(XMPP_PORT)
								.setCompressionEnabled(false)
								.setDebuggerEnabled(true).setCustomSSLContext(sc)
								.setSecurityMode(ConnectionConfiguration.SecurityMode.required)
								.setHostnameVerifier(hostnameVerifier)
								.setUsernameAndPassword(nick_Name, "YOUR_XMPP_PASSWORD")
								.setSendPresence(false)
								.setResource("Tablet_1")
								.build();
					}else if(mainClass.appVariable.strChkConnectionType.equals("2")) {
						connConfig = XMPPTCPConnectionConfiguration.builder()
								.setServiceName(service_Name)
								.setHost(loc_IP)
								.setPort(XMPP_PORT)
								.setCompressionEnabled(false)
								.setDebuggerEnabled(true).setCustomSSLContext(sc)
								.setSecurityMode(ConnectionConfiguration.SecurityMode.required)
								.setHostnameVerifier(hostnameVerifier)
								.setUsernameAndPassword(nick_Name, "YOUR_XMPP_PASSWORD")
								.setSendPresence(false)
								.setResource("Tablet_2")
								.build();
					}
				}else{
					connConfig = XMPPTCPConnectionConfiguration.builder()
							.setServiceName(loc_IP)
							.setHost(loc_IP)
							.setPort(XMPP_PORT)
							.setCompressionEnabled(false)
							.setDebuggerEnabled(true).setCustomSSLContext(sc)
							.setSecurityMode(ConnectionConfiguration.SecurityMode.required)
							.setHostnameVerifier(hostnameVerifier)
							.setUsernameAndPassword(nick_Name, "YOUR_XMPP_PASSWORD")
							.setSendPresence(false)
							.setResource("Tablet")
							.build();
				}
			}
			// Static default of 20000 ms, i.e. 20 seconds, for replies on later connections too.
			SmackConfiguration.setDefaultPacketReplyTimeout(20000);
			// These Socks5 settings are static and are applied before the connection object
			// exists.
			Socks5Proxy.setLocalSocks5ProxyEnabled(false);
	    	Socks5Proxy.setLocalSocks5ProxyPort(7777);
	    	removeAbnormalIP();
            // Makes PLAIN available for the login in registerSelfRoster, which uses the username
            // and password from the configuration.
            SASLAuthentication.registerSASLMechanism(new SASLPlainMechanism());
	    	this.connection = new XMPPTCPConnection(connConfig);
	    	// Registered before connect() so the connected callback can release the wait below.
	    	connection.addConnectionListener(connectionListener);
	    	// Before the presence that login sends (logout removes it): the gateway answers that
	    	// presence with the room's state (exam, poll, moderator), which would otherwise be lost.
	    	connection.addAsyncStanzaListener(mainClass, null);
			Roster substanc_Roster = Roster.getInstanceFor(this.connection);
	    	substanc_Roster.addRosterLoadedListener(rosterLoadedListener);
	    	// Set before login so the roster is fetched during login and rosterLoadedListener
	    	// fires.
	    	substanc_Roster.setRosterLoadedAtLogin(true);

	        // Set before connect() because a callback arriving during connect() clears it; setting
	        // it afterwards could leave the loop spinning forever.
	        connecting = true;
	        connection.connect();
	        // File transfer is enabled after the socket connects but before login.
	        mainClass.getXMPPTransferManager().serviceEnabledForXmppFileTransfer();
	        // wait until the connection listener reports the connection state
	        while(connecting){};
            // registerSelfRoster performs the login; if login fails it returns early and the
            // authentication check yields false.
            if (this.connection.isConnected()) {
                registerSelfRoster(nick_Name);
                if (!this.connection.isAuthenticated())
                    return false;
				// Static default, so every later roster accepts all subscription requests.
				Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);
                Roster roster = Roster.getInstanceFor(this.connection);
                if (roster != null){
                    loginroster = roster;
                    roster.addRosterLoadedListener(rosterLoadedListener);
                    // reloadAndWait blocks this thread until the roster arrives when it was not
                    // already loaded at login.
                    if(!loginroster.isLoaded()){
                    	loginroster.reloadAndWait();
                    }
                    setRosterListeners();
                }
                return true;
            } else
                return false;
        }catch(XMPPException xe) {
			// Each of the three handlers sets showFailToConnect and sends "MISSINGDATA" so the UI
			// can report failure; the method then returns false.
			xe.printStackTrace();
			mainClass.showFailToConnect = true;
			mainClass.notifyObserver("MISSINGDATA");
			System.out.println("error occured 1: "+xe);
        } catch (Exception e) {
			System.out.println("error occured 3 : "+e);
			mainClass.showFailToConnect = true;
			mainClass.notifyObserver("MISSINGDATA");
			e.printStackTrace();
		} catch (Throwable ex) {
			mainClass.showFailToConnect = true;
			mainClass.notifyObserver("MISSINGDATA");
			System.out.println("error occured 4: "+ex);
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Every callback except reconnectingIn clears connecting, which releases the spin in
	 * xmppConnection; connected clears it only while the connection reports connected.
	 */
	ConnectionListener connectionListener = new ConnectionListener() {
	    @Override
	    public void connected(final XMPPConnection connection) {
	    	if(connection.isConnected()){
				connecting = false;
			}
	    }

	    @Override
	    public void authenticated(XMPPConnection connection, boolean resumed) {


            connecting = false;

	    }

	    @Override
	    public void connectionClosed() {
	    	connecting = false;
	    }

	    @Override
	    public void connectionClosedOnError(Exception e) {
	    	// Marks the session disconnected, logs out, records the logout exit mode and shows the
	    	// timeout toast before choosing a screen.
	    	e.printStackTrace();
			System.out.println(dateFormatter.format(new Date()) + " Connection closed due to an exception (" +
					XMPPLoginConfig.this.connection.hashCode() + ")");
	    	connecting = false;
	    	
	    	mainClass.setLcBConnected(false);

			mainClass.logout(mainClass.currentContext);

			mainClass.setExitPrefs(mainClass.currentContext, MainClass.ExitModeLogout);
			mainClass.showFailToConnect = true;
			mainClass.toastLong(CollabUtility.getResourceString(mainClass.currentContext,R.string.GENERAL_NETWORK_TIMEOUT));
	    	 // currentContext must be an Activity for this cast; on the login screen observers are
	    	 // notified, any other screen is finished and replaced by the login view.
	    	 if((Activity) mainClass.currentContext instanceof CLoginActivity){
				 mainClass.notifyObserver("MISSINGDATA");
	    	 }else{
	    		 ((Activity) mainClass.currentContext).finish();
				 mainClass.setLoginView(mainClass.currentContext);
	    	 }
	    }

		@Override
	    public void reconnectionFailed(Exception e) {
	    	// Same logout path as an error close, but the login view is always shown without
	    	// finishing the current activity.
	    	e.printStackTrace();
	    	connecting = false;
	    	mainClass.setLcBConnected(false);
			mainClass.showFailToConnect = true;
			mainClass.toastLong(CollabUtility.getResourceString(mainClass.currentContext,R.string.GENERAL_NETWORK_TIMEOUT));
			mainClass.logout(mainClass.currentContext);
	        mainClass.setExitPrefs(mainClass.currentContext, MainClass.ExitModeLogout);
			mainClass.setLoginView(mainClass.currentContext);
	    }

	    @Override
	    public void reconnectingIn(int seconds) {
	    }

	    @Override
	    public void reconnectionSuccessful() {
	    	connecting = false;
	    }

	};

	/**
	 * Ignores rosters that arrive after the connection dropped; otherwise stores the roster and
	 * asks MainClass to preload its entries.
	 */
	RosterLoadedListener rosterLoadedListener = new RosterLoadedListener() {//Roster available listener
		@Override
		public void onRosterLoaded(Roster roster) {
			
			if(connection.isConnected()){
				if(roster != null){
					loginroster = roster;
					mainClass.preloadRosterEntries();
				}
			}
		} 		
	};



    /**
     * The entry callbacks only log; presenceChanged forwards to retrieveState_mode only while
     * MainClass reports the session connected.
     */
    RosterListener rosterListener = new RosterListener(){
    	@Override
        public void entriesAdded(Collection<String> addresses) {
        	for(String addr : addresses){
        		System.out.println("entriesUpdated addresses " + addr);
        	}
        }

        @Override
        public void entriesUpdated(Collection<String> addresses) {
        	for(String addr : addresses){
        		System.out.println("entriesUpdated addresses " + addr);
        	}
        }

        @Override
        public void entriesDeleted(Collection<String> addresses) {
        	for(String addr : addresses){
        		System.out.println("entriesUpdated addresses " + addr);
        	}
        }

        @Override
        public void presenceChanged(Presence presence) {
        	if(mainClass != null)
	        	if(mainClass.getLcBConnected()){
	        		retrieveState_mode(presence);
	        	}
        		
        }
    };

	/**
	 * Unregisters itself first so this session gets no further ping callbacks, then follows the
	 * same logout path as a failed reconnection.
	 */
	PingFailedListener pingFailedListener = new PingFailedListener() {
		@Override
		public void pingFailed() {
			
			mainClass.setLcBConnected(false);
			pingManager.unregisterPingFailedListener(pingFailedListener);
			mainClass.showFailToConnect = true;
			mainClass.toastLong(CollabUtility.getResourceString(mainClass.currentContext,R.string.GENERAL_NETWORK_TIMEOUT));
			mainClass.logout(mainClass.currentContext);
	        mainClass.setExitPrefs(mainClass.currentContext, MainClass.ExitModeLogout);
			mainClass.setLoginView(mainClass.currentContext);
		}
	};

	/**
	 * The constructor is private, so instances come from parsePresenceStatus with every field
	 * defaulting to "".
	 */
	public class PresenceStatusDetails{
		public String getUserType() {
			return userType;
		}

		String userType = "";

		public String getDisplayCondition() {
			return displayCondition;
		}

		String displayCondition ="";

		public String getDisplayCount() {
			return displayCount;
		}

		String displayCount ="";
		private PresenceStatusDetails(){}
	}
	public PresenceStatusDetails parsePresenceStatus(String strDisplay){
		PresenceStatusDetails presenceStatusDetails = new PresenceStatusDetails();
		try {
			// The bar is escaped because split takes a regex. "P|9|3" gives condition "P", type
			// "9", count "3"; "P" fills only the condition. Trailing empty parts are dropped, so
			// "P||" has one part; a null input is caught and yields all fields empty.
			String[] parts = strDisplay.split("\\|");
			if(parts.length>0){
				presenceStatusDetails.displayCondition = parts[0];
			}
			if(parts.length>1){
				presenceStatusDetails.userType = parts[1];
			}
			if(parts.length>=3){
				presenceStatusDetails.displayCount = parts[2];
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return presenceStatusDetails;
	}
	public void retrieveState_mode(Presence presence){
        if(mainClass.getLcBConnected()){
        	// An unavailable presence ends the session only when participants exist and its
        	// sender's bare name equals the admin name.
        	if (presence.getType() == Presence.Type.unavailable) { 
        		
				if(mainClass.ListOfParticipants.size()>0){
					// the session ends when the admin goes offline
					String strAdmin = mainClass.appVariable.getAdminName(true);
					String strSrvrName = mainClass.login.getBareUsername(presence.getFrom());
					if( (strAdmin != null) && (strSrvrName.equals(strAdmin)) ){
						// The admin leaving uses the shutdown exit mode, unlike the logout mode of
						// network failures.
						mainClass.logout(mainClass.currentContext);
						((Activity) mainClass.currentContext).finish();
						mainClass.setExitPrefs(mainClass.currentContext, MainClass.ExitModeShutDown);
                   		mainClass.setLoginView(mainClass.currentContext);
                   		return;
					}
                	
                }
         	}
        	// Every other presence, including unavailable ones from non-admins, is passed on to
        	// MainClass.
        	if( (mainClass.getLcBConnected()) && (presence != null) && (presence.getType() != null) && (presence.getFrom() != null) ){
        		mainClass.InCommingMsg(presence);
        	}
        }
	}

	public PingFailedListener getPingFailedListener(){
		return pingFailedListener;
	}


    /**
     * getRoster calls this each time it returns a roster.
     */
    public void setRosterListeners(){
    	if(this.loginroster != null)
    		this.loginroster.addRosterListener(rosterListener);
    }

	public void unregiserRosterListeners(){
		if(this.loginroster != null)
			if(rosterListener != null)
				this.loginroster.removeRosterListener(rosterListener);
	}

	
	/**
	 * getRoster assigns loginroster as a side effect, so the reload acts on the freshly fetched
	 * roster; any exception is only printed.
	 */
	public void startClient() {
		try {
			if (getRoster() != null) {
				loginroster.reload();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void reloadRosters(){
		// Cleared first so it stays null when the connection is down.
		loginroster = null;
		if (connection.isConnected()) {
			loginroster = getRoster();
			if(loginroster != null){
				try {
					loginroster.reload();
				} catch (SmackException.NotLoggedInException e) {
					e.printStackTrace();
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public Roster getRoster() {

		// Returns null while disconnected; otherwise caches the connection's roster and attaches
		// rosterListener.
		if (this.connection.isConnected()) {
			Roster substanc_Roster = Roster.getInstanceFor(this.connection);

			if (substanc_Roster != null){
				loginroster = substanc_Roster;
				setRosterListeners();
				return loginroster;
			}
		}
		return null;
	}
	
	public void getRosterEntries() {
		Roster roster = getRoster();
		if (roster == null)
			return;
		if (roster != null){
		Collection<RosterEntry> rosterEntry = roster.getEntries();
		Iterator<RosterEntry> iteRosterEntry = rosterEntry.iterator();
		int countOfRoster = rosterEntry.size();
		if( countOfRoster > 0)
			loginroster = roster;
		// Each entry's current presence is looked up by its user address.
		while (iteRosterEntry.hasNext()) {
			RosterEntry rosterEntryRef = iteRosterEntry.next();
			Presence presence = roster.getPresence(rosterEntryRef.getUser());
			// Smack gives an unavailable presence for a contact whose presence has not come yet: only
			// those online are caught up (read as the admin gone, it logged the user out on login).
			if (presence.isAvailable())
				retrieveState_mode(presence);
		}
	 }
	}
	
	// close socket connection
	public void logout() {

		// Listeners come off before disconnect(), so this disconnect triggers none of this class's
		// connection callbacks.
		if(pingFailedListener != null){
			pingManager.unregisterPingFailedListener(pingFailedListener);
		}
		pingManager = null;
		if(connection != null){
			Roster substanc_Roster = Roster.getInstanceFor(this.connection);
			substanc_Roster.removeRosterLoadedListener(rosterLoadedListener);
		}
		unregiserRosterListeners();
		loginroster = null;
		this.connection.removeAsyncStanzaListener(mainClass);
		this.connection.removeConnectionListener(connectionListener);
		this.connection.disconnect();
	}
	
	public void registerSelfRoster(String username) {
		try {
			
			// login
			try {
				// Uses the credentials from the configuration; a SmackException or IOException
				// returns before presence and pings are set up.
				connection.login();
			} catch (SmackException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			
			// set online
			presence = new Presence(Presence.Type.available);
			presence.setMode(Presence.Mode.available);
			// The status follows the "condition|userType|count" format that parsePresenceStatus
			// reads: admins and non-presenters send type "4", presentation users "9", count 0. Any
			// other user type leaves the status unset.
			switch (mainClass.appVariable.userType) {
				case NONPRESENTATION:
					presence.setStatus(MainClass.Presence_Status_Not_Presenting+"|"+"4"+"|"+0);
					break;
				case PRESENTATION_ADMIN:
					presence.setStatus(MainClass.Presence_Status_Not_Presenting+"|"+"4"+"|"+0);
					break;
				case PRESENTATION_USER:
					presence.setStatus(MainClass.Presence_Status_Not_Presenting+"|"+"9"+"|"+0);
					break;
			}
			try {
				connection.sendStanza(presence);
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}

			/**
			 * PingManager is for heart beat check.
			 */
			pingManager = PingManager.getInstanceFor(connection);
			pingManager.registerPingFailedListener(pingFailedListener);
			// A ping every 10 seconds; a failed ping runs pingFailedListener.
			pingManager.setPingInterval(10);
		} catch (XMPPException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * A new Chat to the message's recipient is created on each call.
	 */
	public void sendMessage(Message message2) {

		// create chat
		Chat _chat = ChatManager.getInstanceFor(connection).createChat(message2.getTo());
		// send message
		try {
			_chat.sendMessage(message2);
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		}
	}
	
	public String getBareUsername(String jabberID){
		String bareName="";
		// E.g. "user@host/Tablet_1_abc" has the resource "Tablet_1_abc", whose third "_" part
		// "abc" is passed to decryptBase64ForUser; this is the shape of the "Tablet_1_"+resource
		// resources built above.
		String[] nodes = jabberID.split("/");
		int nodeLength = nodes.length;
		
		
		
		if(nodeLength>1){
			//the third part of the resource is the Base64 encoded nickname
			String[] nickname=nodes[1].split("_");
			if(nickname.length>=3){
				bareName = nickname[2];
	 			bareName=mainClass.decryptBase64ForUser(bareName);
			}
			else bareName = jabberID.split("@")[0];
		}else{
			bareName = jabberID.split("@")[0];
		}
		return bareName;
	}

	public String getFullName(String jabberID){

		String fullName="";
	 	// "user@host" gives "user"; an ID without "@" is returned whole.
	 	String[] nodes = jabberID.split("@");
		fullName = nodes[0];
		return fullName;
	}
	
	public String getFullNameFromUser(String jabberID){
		String fullName = jabberID;
		// As soon as a mirroring participant is met, the current value is returned, even if an
		// earlier match already changed it.
		for(String key : mainClass.ListOfParticipants.keySet() ){
			PojoGetParticipantListUser userObj = mainClass.ListOfParticipants.get(key);
			if(userObj.getIsMirroring()){
				return fullName;
			}
			// The participant's address before "/" is compared with the input, and split[1]
			// requires that participant ID to contain a "/".
			String []split=userObj.getJabberID().split("/");
			if(split[0].equals(fullName)){
				String[] nickname=split[1].split("_");
				// A match takes the decoded third resource part, otherwise the local part before
				// "@".
				if(nickname.length >2){
					//base 64 decryption
					fullName = mainClass.decryptBase64ForUser(nickname[2]);
				}else{
					fullName = getFullName(fullName);
				}
			}
		}
		return fullName;
	}

	public Boolean isXMPPLogin(String loc_IP,String service_Name,String strUserName,MainClass main_Class){
		Boolean status = false;
		try {
			// Stored before connecting because xmppConnection and all the listeners read it; any
			// Exception leads to a false result.
			this.mainClass = main_Class;
			System.out.println(" nick_Name "+LoginConnection.srvrServerAppVersion);
			status = xmppConnection(loc_IP,service_Name,strUserName);
		} catch (Exception e) {
			e.printStackTrace();
			status = false;
		}
		return status;
	}

}
