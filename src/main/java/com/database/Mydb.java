/*
 * Manages one SQLite file that is copied from the app's assets into the databases folder and
 * opened by path, since the helper's onCreate and onUpgrade are empty. Most methods follow one
 * cycle: openDataBase reuses or reopens the static db handle, a query or write runs, and the
 * shared cursor field is closed, often followed by closing db so that the next call reopens it.
 * The constructor must run with a non-null Context first, because it sets the static DB_PATH and
 * the MainClass reference that most methods use for log flags, dates and chat state. Rows in
 * RoomNameList carry a login Count and a LastLogin marker; both addUpdateRoom methods reset every
 * LastLogin to 0 and then write 1 for the chosen room, which getLastConnected reads back. Other
 * tables hold cloud file listings, highlighted file names, stream and video URLs, chat messages,
 * login rows and single-value settings.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.PojoGetChatData;
import com.CalraDor.collab8.Pojo.PojoGetLoginData;
import com.CalraDor.collab8.Pojo.PojoGetMediaStreamData;
import com.CalraDor.collab8.Pojo.RoomNameListInformation;
import com.garmedor.cloud.PojoCloudFile;
import com.garmedor.cloud.PojoGoogleDriveFile;
import com.garmedor.coachmarks.Pojo.CoachMarks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * The helper base is built with DB_NAME and version 1, and its getWritableDatabase is used by the
 * plain DELETE methods and the clear methods, while the other methods open the same file by path
 * through openDataBase.
 */
public class Mydb extends SQLiteOpenHelper
{
	private static final String TAG = "Mydb";

	/**
	 * Set from MainClass.getMainObj only when the constructor gets a Context; it stays null
	 * otherwise, and many methods dereference it for log flags, the current date, chat lists and
	 * observers.
	 */
	private MainClass main;

	/**
	 * Passed to the helper base; onUpgrade is empty, so raising this value alone changes no
	 * schema.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Used both as the file name inside the databases folder and as the asset name that
	 * copyDataBase reads.
	 */
	public static final String DB_NAME = "recent.sqlite"; // Database name
	/**
	 * Static, so the most recent instance built with a non-null Context sets it for all instances
	 * and for the static deleteDb; it ends with a slash so that DB_NAME can be appended directly.
	 */
	private static String DB_PATH;
	/**
	 * Public copy of DB_PATH plus DB_NAME, empty until a constructor runs with a Context.
	 */
	public static String DB_FULL_PATH = "";
	/**
	 * One handle shared by every instance and method; openDataBase reopens it when it is null or
	 * closed, and many methods close it when they finish, so a handle obtained by one call may
	 * already be closed when the next call runs.
	 */
	private static SQLiteDatabase db;
	/**
	 * Instance field reused by most methods for their current query; several methods close it even
	 * when they ran no query themselves, so at that point it may still refer to a cursor from an
	 * earlier call.
	 */
	Cursor cursor = null;

	private static final String LOGIN_CNT = "Count";
	private static final String SKY_DRIVE_TABLE = "SkyDriveTable";
	private static final String GOOGLE_DRIVE_TABLE = "GoogleDriveTable";
	private static final String TB_MEDIA_HIGHLIGHT_DETAILS = "MediaHighlightList";
	private static final String TB_DOC_HIGHLIGHT_DETAILS = "DocHighlightList";
	private static final String TB_YOUTUBE_MEDIA_DETAILS = "YouTubeMediaTable";
	private static final String TB_ROOM_NAME_DETAILS = "RoomNameList";
	private static final String TB_ROOM_NAME_FAVOURITE_DETAILS = "RoomNameFavouriteList";
	private static final String TB_ROOM_NAME_FAVOURITE_UILIST = "RLMSelectedUI";
	private static final String TB_LOGIN_DETAILS = "LoginTable"; // Table Name
	private static final String TB_CHAT_DETAILS = "ChatStore";
	private static final String TB_STREAM_MEDIA_DETAILS = "MediaStreamTable";
	private static final String TB_SET_URL_DETAILS = "WebUrlDetails";

	private static final String TB_SET_WIZARD_DETAILS = "WizardDetails";

	/**
	 * Column names of TB_CHAT_DETAILS, shared by the insert in addUserData and the WHERE clauses
	 * of the chat queries.
	 */
	private static final String CHAT_DATE = "Date";
	private static final String CHAT_TIME = "Time";
	private static final String CHAT_METO = "MeTo";
	private static final String CHAT_MEFROM = "MeFrom";
	private static final String CHAT_MESSAGE = "Message";
	/**
	 * Rows whose value here is 1 are the ones counted by getUserOfflineChatCount and returned by
	 * getOffLineUserChatMessage; both update methods turn every 1 into 0.
	 */
	private static final String CHAT_STATUS = "MessageRead";
	private static String TB_CoachMarkStatus = "CoachMarkStatus";

	public ArrayList<String> mydbPList = new ArrayList<String>();

	Context context;

	/**
	 * Passes null as the cursor factory. With a null Context only the helper base is set up, so
	 * DB_PATH, DB_FULL_PATH and main keep whatever values they already had.
	 */
	public Mydb(Context context)
	{
		super(context, DB_NAME, null, DATABASE_VERSION);
		this.context = context;
		if (context != null)
		{
			// getDatabasePath resolves DB_NAME inside the app's databases folder; only its parent
			// folder is kept, and the trailing slash lets later code build the file path as
			// DB_PATH + DB_NAME.
			DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
			DB_FULL_PATH = DB_PATH + DB_NAME;
			main = MainClass.getMainObj();
		}
	}

	/**
	 * Removes the file at DB_PATH + DB_NAME; the boolean from File.delete is not checked, so a
	 * missing file or a failed delete returns silently.
	 */
	public static void deleteDb()
	{
		try
		{
			File f = new File(DB_PATH + DB_NAME);
			f.delete();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Empties TB_ROOM_NAME_FAVOURITE_UILIST through the helper's own writable handle, which is a
	 * separate object from the static db field and is closed here.
	 */
	private void deleteFavouriteList()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		String q1 = "DELETE FROM " + TB_ROOM_NAME_FAVOURITE_UILIST + " ";
		db.execSQL(q1);
		db.close();
	}

	/**
	 * Upserts the IsBlocked flag for one ActivityKey: a SELECT on that key decides between update
	 * and insert. It is synchronized on this instance, and getActivityKey must be non-null because
	 * its toString is used both for the lookup and for the insert.
	 */
	public synchronized void addCoachedItems(CoachMarks pojoCoachedmark,
			Boolean inBlocked)
	{
		try
		{
			// A failure is printed and db keeps its previous value, which the null check below
			// then tests.
			db = openDataBase();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		ContentValues event = new ContentValues();
		// ContentValues stores the Boolean, and SQLite keeps it as 1 or 0.
		event.put("IsBlocked", inBlocked);

		if (db != null)
		{
			try
			{
				try
				{
					cursor = db.rawQuery("SELECT * FROM "
							+ TB_CoachMarkStatus + " WHERE  ActivityKey=? ",
							new String[] { pojoCoachedmark.getActivityKey()
									.toString() });
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Rows in the cursor mean the key already exists, so only IsBlocked is updated;
				// otherwise the insert branch below adds a new row.
				if (cursor != null && cursor.getCount() > 0)
				{
					cursor.close();
					db.update(TB_CoachMarkStatus, event, "ActivityKey=? ",
							new String[] { pojoCoachedmark.getActivityKey().toString() });
				}
				else
				{
					try
					{
						// ActivityKey is added to the values only in the insert branch, so an
						// update never rewrites the key itself.
						event.put("ActivityKey", pojoCoachedmark.getActivityKey().toString());
						db.insert(TB_CoachMarkStatus, null, event);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		try
		{
			// Runs even when opening failed; a null db throws here and the catch prints it.
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Appends one DefaultUrl row without removing earlier ones; getDefautWebUrl returns the last
	 * row it reads, and clearDefaultUrlData empties the table.
	 */
	public void addDefaultUrlData(String _url)
	{
		try
		{

			db = openDataBase();
			cursor = null;

			ContentValues event = new ContentValues();
			event.put("DefaultUrl", _url);

			long successChk = db.insert(Mydb.TB_SET_URL_DETAILS, null, event);
			// insert returns -1 on failure; the throw jumps to the catch, which prints it and
			// skips db.close.
			if (successChk < 0)
			{
				throw new Exception("data not inserted!");
			}

			db.close();

			if (cursor != null)
			{
				cursor.close();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Keeps a single WizardVal row by emptying the table before the insert. clearWizardValue
	 * closes the handle it used, so openDataBase is called again afterwards.
	 */
	public void addDefaultWizardValue(String wizardVal)
	{
		try
		{

			clearWizardValue();
			db = openDataBase();

			ContentValues event = new ContentValues();
			event.put("WizardVal", wizardVal);

			long successChk = db.insert(TB_SET_WIZARD_DETAILS, null, event);
			if (successChk < 0)
			{
				throw new Exception("data not inserted!");
			}

			db.close();

			if (cursor != null)
			{
				cursor.close();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Appends one file name to TB_DOC_HIGHLIGHT_DETAILS with no duplicate check. insertOrThrow
	 * raises SQLException on failure, and the inner catch prints it so that db is still closed
	 * afterwards.
	 */
	public void addDocHighlightData(String _params)
	{
		try
		{

			db = openDataBase();

			ContentValues event = new ContentValues();
			event.put("FileName", _params);

			try
			{
				long rowid = db.insertOrThrow(Mydb.TB_DOC_HIGHLIGHT_DETAILS,
						null, event);

				if (main.isLogVisible())
				{
					new StringBuilder().append("rowid ").append(rowid);
				}

			}
			catch (SQLException e1)
			{
				e1.printStackTrace();
			}

			db.close();

			if (cursor != null)
			{
				cursor.close();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Inserts one row per file, in list order, through one open handle and without a transaction,
	 * so a failure part way leaves the earlier rows stored. Existing rows are kept;
	 * deleteGoogleDriveTable is the method that empties the table.
	 */
	public void addGoogleDriveFileListFromRefersh(List<PojoGoogleDriveFile> fileList)
	{
		// size() runs before the try block, so a null list throws to the caller instead of being
		// printed.
		int len = fileList.size();

		try
		{

			db = openDataBase();
			for (int i = 0; i < len; i++)
			{
				ContentValues event = new ContentValues();
				// getDataFromDB reads columns 0 to 6 by position, so the table's column order has
				// to stay id, name, namewithext, filetype, size, downloadurl, flag for a stored
				// file to read back with the same fields.
				event.put("id", fileList.get(i).getId());
				event.put("name", fileList.get(i).getFileName());
				event.put("namewithext", fileList.get(i).getFileNameWithExt());
				event.put("filetype", fileList.get(i).getFileType());
				event.put("size", fileList.get(i).getSize());
				event.put("downloadurl", fileList.get(i).getFilePath());
				// The directory flag is stored as 1 or 0; the readers treat any value above 0 as a
				// directory.
				event.put("flag", fileList.get(i).getIsDir() ? 1 : 0);

				db.insert(GOOGLE_DRIVE_TABLE, null, event);
				if (main.isLogVisible())
				{
					event.toString();
				}
			}

			db.close();

			if (cursor != null)
			{
				cursor.close();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Appends one login row; getUserLoginDetails later returns only the row with the highest ID.
	 * getCOUNT opens db as a side effect before the insert.
	 */
	public void addLoginData(PojoGetLoginData _params)
	{
		try
		{
			db = openDataBase();

			getCOUNT(_params.getLocation());

			ContentValues event = new ContentValues();
			new StringBuilder().append("").append(_params.getLocation());
			event.put("Location", _params.getLocation());
			event.put("UserName", _params.getUser_Name());
			event.put("Password", _params.getPassword());
			event.put("LoginType", _params.getLogin_Tpe());
			event.put("Selected", _params.getSelected());

			// A result of -1 means the insert failed; the throw lands in the catch and skips
			// db.close.
			long successChk = db.insert(TB_LOGIN_DETAILS, null, event);
			if (successChk < 0)
			{
				throw new Exception("Login data not inserted!");
			}

			db.close();

			if (cursor != null)
			{
				cursor.close();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Appends one file name to TB_MEDIA_HIGHLIGHT_DETAILS, duplicates included; an SQLException
	 * from insertOrThrow is printed by the inner catch, so db is still closed.
	 */
	public void addMediaHighlightData(String _params)
	{
		try
		{

			db = openDataBase();

			ContentValues event = new ContentValues();
			event.put("FileName", _params);

			try
			{
				long rowid = db.insertOrThrow(
						Mydb.TB_MEDIA_HIGHLIGHT_DETAILS, null, event);

				if (main.isLogVisible())
				{
					new StringBuilder().append("rowid").append(rowid);
				}

			}
			catch (SQLException e1)
			{
				e1.printStackTrace();
			}

			db.close();

			if (cursor != null)
			{
				cursor.close();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Appends one stream row with insertOrThrow; deleteStreamMediaData and updateMediaStreamData
	 * later find rows by the StreamUrlPath column, which here receives getStrUrlName.
	 */
	public void addMediaStreamData(PojoGetMediaStreamData _params)
	{
		try
		{

			db = openDataBase();

			ContentValues event = new ContentValues();

			event.put("StreamUrlName", _params.getStrUrlPath());
			event.put("StreamUrlPath", _params.getStrUrlName());

			try
			{
				long rowid = db.insertOrThrow(Mydb.TB_STREAM_MEDIA_DETAILS,
						null, event);

				if (main.isLogVisible())
				{
					new StringBuilder().append("rowid ").append(rowid);
				}

			}
			catch (SQLException e1)
			{
				e1.printStackTrace();
			}

			db.close();

			if (cursor != null)
			{
				cursor.close();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Inserts a room only when no row matches IP, name, Favourites, the date text and Count all
	 * together, so a row that differs in any one of these five counts as new. db is left open
	 * afterwards; only the cursor is closed.
	 */
	public void addRoom(String rmName, String rmIp, String availability,
			Integer favouritesVal, Date curentDatetime, Integer count,
			Integer lastLoginVal)
	{
		try
		{
			db = openDataBase();
			cursor = null;

			// The placeholders are bound in the order RoomIP, RoomName, Favourites,
			// CurentDateTime, Count, which is the order of the array below.
			cursor = db
					.rawQuery(
							"SELECT * FROM RoomNameList WHERE  RoomIP=? AND RoomName=? AND Favourites=? AND CurentDateTime=? AND Count=?",
							new String[] { rmIp, rmName,
									String.valueOf(favouritesVal),
									String.valueOf(curentDatetime),
									String.valueOf(count) });
			if (cursor != null && cursor.getCount() > 0)
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
			else
			{
				ContentValues event = new ContentValues();
				event.put("roomname", rmName);
				// available is always stored as true; it is a separate column from availability,
				// which holds the time-slot text the callers pass in.
				event.put("available", true);
				event.put("roomip", rmIp);
				event.put("Favourites", favouritesVal);
				// The date is stored as its String.valueOf text, the same form the duplicate check
				// above compares against.
				event.put("CurentDateTime", String.valueOf(curentDatetime));
				event.put("Count", count);
				event.put("LastLogin", lastLoginVal);
				new StringBuilder().append("lastLOGINVAL2=")
						.append(lastLoginVal);
				event.put("availability", availability);
				db.insert(Mydb.TB_ROOM_NAME_DETAILS, null, event);

			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (cursor != null)
		{
			cursor.close();
		}

	}

	/**
	 * Keeps a single selectedui value: deleteFavouriteList empties the table first, so the SELECT
	 * below finds no rows and the insert runs whenever that delete succeeded. getUpdatedUI reads
	 * the value back.
	 */
	public void addRoomListManagerUI(int _params)
	{
		try
		{

			db = openDataBase();

			deleteFavouriteList();

			cursor = db.rawQuery("SELECT * FROM "
					+ TB_ROOM_NAME_FAVOURITE_UILIST + " WHERE  selectedui=? ",
					new String[] { String.valueOf(_params) });
			if (cursor != null && cursor.getCount() > 0)
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
			else
			{
				ContentValues event = new ContentValues();
				event.put("selectedui", _params);

				db.insert(Mydb.TB_ROOM_NAME_FAVOURITE_UILIST, null, event);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (cursor != null)
		{
			cursor.close();
		}
	}

	/**
	 * Inserts one row per file into SKY_DRIVE_TABLE in list order, keeping any existing rows and
	 * using no transaction; getDataFromSkyDriveDB reads the same seven columns back by position.
	 */
	public void addSkyDriveFileListFromRefresh(List<PojoCloudFile> fileList)
	{
		int len = fileList.size();

		try
		{
			db = openDataBase();
			for (int i = 0; i < len; i++)
			{

				ContentValues event = new ContentValues();
				event.put("id", fileList.get(i).getId());
				event.put("name", fileList.get(i).getFileName());
				event.put("namewithext", fileList.get(i).getFileNameWithExt());
				event.put("filetype", fileList.get(i).getFileType());
				event.put("size", fileList.get(i).getSize());
				event.put("filepath", fileList.get(i).getFilePath());
				event.put("flag", fileList.get(i).getIsDir() ? 1 : 0);

				db.insert(SKY_DRIVE_TABLE, null, event);
			}

			db.close();

			if (cursor != null)
			{
				cursor.close();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Records a login to a room. The existence check matches by IP or name, while getCOUNT matches
	 * by IP only and returns 0 for an unknown IP, so a new room starts at Count 1.
	 * resetAllLastLoginData writes LastLogin 0 on every row before this room is written with
	 * LastLogin 1, which makes it the row that getLastConnected finds. Example: an existing room
	 * with Count 4 is updated to Count 5 and keeps its stored Favourites value.
	 */
	public void addUpdateRoomForLoginCount(RoomNameListInformation rListInfo)
	{
		boolean _flag = checkIfRoomIpExistsInDb(rListInfo);
		int cnt = getCOUNT(rListInfo.getRoomIp());
		resetAllLastLoginData();
		getRoomList();
		String rName = rListInfo.getRoomName();
		String rIp = rListInfo.getRoomIp();
		String _timeSlots = rListInfo.timeSlotToString();
		int lastLoginVal = 0;

		if (_flag == false)
		{
			int count = cnt + 1;
			lastLoginVal += 1;
			addRoom(rName, rIp, _timeSlots, rListInfo.getChkForFavourites(),
					main.setCurrentDateTime(), count, lastLoginVal);
		}
		else
		{
			// Favourites is read from the stored row rather than from rListInfo, so a login does
			// not change the favourite mark.
			int favouritesVal = getRoomInfo(rListInfo).getChkForFavourites();
			int cntVal = cnt + 1;
			lastLoginVal += 1;
			updateRoom(rName, rIp, _timeSlots, favouritesVal,
					main.setCurrentDateTime(), cntVal, lastLoginVal);
		}

	}

	/**
	 * Follows the same steps as addUpdateRoomForLoginCount, but an existing room keeps its Count
	 * and has Favourites written as 0. Example: an existing room with Count 4 stays at 4 and gets
	 * LastLogin 1; a new room is added with Count 1 and the Favourites value from rListInfo.
	 */
	public void addUpdateRoomFromVSM(RoomNameListInformation rListInfo)
	{
		boolean _flag = checkIfRoomIpExistsInDb(rListInfo);
		int cnt = getCOUNT(rListInfo.getRoomIp());
		resetAllLastLoginData();
		getRoomList();
		String rName = rListInfo.getRoomName();
		String rIp = rListInfo.getRoomIp();
		String _timeSlots = rListInfo.timeSlotToString();
		int LastLoginVal = 0;

		if (_flag == false)
		{
			int count = cnt + 1;
			LastLoginVal += 1;

			addRoom(rName, rIp, _timeSlots, rListInfo.getChkForFavourites(),
					main.setCurrentDateTime(), count, LastLoginVal);
		}
		else
		{
			updateRoom(rName, rIp, _timeSlots, 0, main.setCurrentDateTime(),
					cnt, LastLoginVal + 1);
		}

	}

	/**
	 * Appends one chat message; CHAT_STATUS takes getNoOfMessRead, and rows stored with 1 are the
	 * ones later counted as offline messages. A failed insert throws, which skips both closes.
	 */
	public void addUserData(PojoGetChatData _params)
	{
		try
		{
			boolean _var = main.isLogVisible();

			db = openDataBase();

			ContentValues event = new ContentValues();

			event.put(CHAT_DATE, _params.getDate());
			event.put(CHAT_TIME, _params.getTime());
			event.put(CHAT_MEFROM, _params.getMeFrom());
			event.put(CHAT_METO, _params.getMeTo());
			event.put(CHAT_MESSAGE, _params.getMessage());
			event.put(CHAT_STATUS, _params.getNoOfMessRead());

			long successChk = db.insert(TB_CHAT_DETAILS, null, event);
			if (successChk < 0)
			{
				throw new Exception("Chat data not inserted!");
			}

			if (cursor != null)
			{
				cursor.close();
			}

			db.close();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Appends one video row with insertOrThrow; deleteYouTubeMediaData and updateYouTubeMediaData
	 * later find rows by the YouTubeURL column, which here receives getStrUrlName.
	 */
	public void addYouTubeMediaData(PojoGetMediaStreamData _params)
	{
		try
		{

			db = openDataBase();

			ContentValues event = new ContentValues();

			event.put("YouTubeUrlID", _params.getStrUrlPath());
			event.put("YouTubeURL", _params.getStrUrlName());

			try
			{
				long rowid = db.insertOrThrow(Mydb.TB_YOUTUBE_MEDIA_DETAILS,
						null, event);

				if (main.isLogVisible())
				{
					new StringBuilder().append("rowid ").append(rowid);
				}

			}
			catch (SQLException e1)
			{
				e1.printStackTrace();
			}

			db.close();

			if (cursor != null)
			{
				cursor.close();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reports whether the file exists and can be opened: a missing file returns false at once, and
	 * a failed open leaves db null, which also yields false. db is reset to null first, so after
	 * this call openDataBase always opens a new handle.
	 */
	public boolean checkDb()
	{
		db = null;

		try
		{

			String myPath = DB_PATH + DB_NAME;
			File f = new File(myPath);
			if (!f.exists())
			{
				return false;
			}
			// NO_LOCALIZED_COLLATORS without CREATE_IF_NECESSARY opens the file read-write and
			// never creates it, so only an existing file can pass.
			db = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (db != null)
		{
			db.close();
		}

		if (cursor != null)
		{
			cursor.close();
		}

		// db still refers to the handle closed above, so the result is true only when the open
		// succeeded.
		return db != null ? true : false;
	}

	/**
	 * True when any RoomNameList row has this room's IP or its name, so a known name at a new IP,
	 * or a new name at a known IP, counts as existing.
	 */
	public boolean checkIfRoomIpExistsInDb(RoomNameListInformation rListInfo)
	{
		boolean flag = false;

		// Called outside the try: if this returns null, the rawQuery below throws, the catch
		// prints it and false is returned. The handle is left open for later calls.
		db = openDataBase();

		try
		{
			cursor = null;
			String query = "SELECT * FROM "
					+ Mydb.TB_ROOM_NAME_DETAILS
					+ " where roomip = ? OR  roomname = ?";

			cursor = db.rawQuery(query, new String[] {
					String.valueOf(rListInfo.getRoomIp()),
					String.valueOf(rListInfo.getRoomName()) });

			if (cursor.getCount() > 0)
			{
				flag = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		return flag;
	}

	/**
	 * Checks the IP alone, without the name match of the overload above.
	 */
	public boolean checkIfRoomIpExistsInDb(String rm_Ip)
	{
		boolean flag = false;

		db = openDataBase();

		try
		{
			String query = "SELECT * FROM " + Mydb.TB_ROOM_NAME_DETAILS
					+ " where roomip=?";
			cursor = db.rawQuery(query, new String[] { String.valueOf(rm_Ip) });

			if (cursor.getCount() >= 1)

			{
				flag = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		return flag;
	}

	/**
	 * Checks the name alone; the handle is left open and only the cursor is closed.
	 */
	public boolean checkIfRoomNameExistsInDb(String rm_Name)
	{
		boolean flag = false;

		db = openDataBase();

		try
		{
			String query = "SELECT * FROM " + Mydb.TB_ROOM_NAME_DETAILS
					+ " where roomname=?";
			cursor = db.rawQuery(query, new String[] { String.valueOf(rm_Name) });

			if (cursor.getCount() >= 1)

			{
				flag = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		return flag;
	}

	/**
	 * Returns true when the installed versionName differs from the one saved under Current Version
	 * in MiscPrefsFile, including the first run when nothing is saved yet, and saves the current
	 * name on each call that gets past the package lookup. Because of that save, a second call in
	 * the same version returns false. Example: saved 1.2 and installed 1.3 give result false and a
	 * return of true. A missing package returns false.
	 */
	public boolean checkversion()
	{

		// Uses main.currentContext rather than the constructor's context field, so main must
		// already hold a live context.
		Context context = main.currentContext.getApplicationContext();
		String versionName = "";
		boolean result = false;
		try
		{
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;

			SharedPreferences myPrefsForVersion = main.currentContext
					.getSharedPreferences("MiscPrefsFile",
							Context.MODE_PRIVATE);
			String sharedPreferencesVersion = myPrefsForVersion.getString(
					"Current Version", null);
			// commit writes synchronously, so the new version is saved before the comparison
			// result is returned.
			myPrefsForVersion.edit().putString("Current Version", versionName)
					.commit();
			result = versionName.equals(sharedPreferencesVersion);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}
		return !result;

	}

	/**
	 * Empties TB_SET_URL_DETAILS. openDataBase runs first so that a missing file is copied from
	 * the assets; db is then replaced by the helper's writable handle, which performs the delete
	 * and is the one closed at the end.
	 */
	public void clearDefaultUrlData()
	{
		try
		{
			Mydb.db = this.openDataBase();
			Mydb.db = this.getWritableDatabase();
		}
		catch (SQLException sqle)
		{
			sqle.printStackTrace();
		}

		try
		{
			if (Mydb.db != null)
			{
				try
				{
					// A null where clause removes every row.
					Mydb.db.delete(TB_SET_URL_DETAILS, null, null);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (Mydb.db != null)
		{
			Mydb.db.close();
		}
	}

	/**
	 * Same pattern as clearDefaultUrlData, applied to TB_DOC_HIGHLIGHT_DETAILS; afterwards
	 * getDocHighlightData returns an empty list.
	 */
	public void clearDocHighlightData()
	{
		try
		{
			Mydb.db = this.openDataBase();
			Mydb.db = this.getWritableDatabase();
		}
		catch (SQLException sqle)
		{
			sqle.printStackTrace();
		}

		try
		{
			if (Mydb.db != null)
			{
				try
				{
					Mydb.db.delete(TB_DOC_HIGHLIGHT_DETAILS, null, null);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (Mydb.db != null)
		{
			Mydb.db.close();
		}
	}

	/**
	 * Same pattern as clearDefaultUrlData, applied to TB_MEDIA_HIGHLIGHT_DETAILS.
	 */
	public void clearMediaHighlightData()
	{
		try
		{
			Mydb.db = this.openDataBase();
			Mydb.db = this.getWritableDatabase();
		}
		catch (SQLException sqle)
		{
			sqle.printStackTrace();
		}

		try
		{
			if (Mydb.db != null)
			{
				try
				{
					Mydb.db.delete(TB_MEDIA_HIGHLIGHT_DETAILS, null, null);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (Mydb.db != null)
		{
			Mydb.db.close();
		}
	}

	/**
	 * Same pattern as clearDefaultUrlData, applied to TB_SET_WIZARD_DETAILS; addDefaultWizardValue
	 * calls it before each insert.
	 */
	public void clearWizardValue()
	{
		try
		{
			Mydb.db = this.openDataBase();
			Mydb.db = this.getWritableDatabase();
		}
		catch (SQLException sqle)
		{
			sqle.printStackTrace();
		}

		try
		{
			if (Mydb.db != null)
			{
				try
				{
					Mydb.db.delete(TB_SET_WIZARD_DETAILS, null, null);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (Mydb.db != null)
		{
			Mydb.db.close();
		}
	}

	/**
	 * Writes the asset named DB_NAME over DB_PATH + DB_NAME in chunks of up to 1024 bytes.
	 * Example: a 5000-byte asset is written as four full chunks and one chunk of 904 bytes. An
	 * IOException is printed and the method returns.
	 */
	public void copyDataBase()
	{
		byte[] buffer = new byte[1024];
		int length;
		try
		{
			// open your local db as the input stream
			InputStream myInput = context.getAssets().open(DB_NAME);

			// transfer bytes from the inputfile to the outputfile
			// open empty db as the output stream
			File fObj = new File(DB_PATH);

			// mkdir creates only the last folder level, and its result is not checked; a missing
			// folder then surfaces as an IOException from the stream below.
			if (!fObj.exists())
			{
				fObj.mkdir();
			}

			// FileOutputStream truncates an existing file, so an existing database is replaced
			// rather than merged.
			OutputStream myOutput = new FileOutputStream(DB_PATH + DB_NAME);

			// InputStream.read with a non-empty buffer returns -1 only at the end, so the loop
			// copies until the asset is exhausted.
			while ((length = myInput.read(buffer)) > 0)
			{
				myOutput.write(buffer, 0, length);
			}

			// Close the streams
			myOutput.flush();
			myInput.close();
			myOutput.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// copy your database from asset to the databases folder

	}

	/**
	 * Copies the asset when the file cannot be opened or when checkversion sees a new app version.
	 * openDataBase calls this whenever the file is missing.
	 */
	public void createDb(boolean recopyflag)
	{
		boolean logVisible = main.isLogVisible();
		boolean _var = false;
		// checkversion runs before the condition, so the saved version is updated even when
		// checkDb alone already forces a copy; the copy for a version change therefore happens
		// once per upgrade.
		_var = checkversion();

		if (!checkDb() || _var)
		{
			copyDataBase();
		}
	}

	/**
	 * Removes every chat row through the helper's writable handle, which is then closed.
	 */
	public void deleteChatHistory()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		String q1 = "DELETE FROM " + TB_CHAT_DETAILS + " ";
		db.execSQL(q1);
		db.close();
	}

	public void deleteGoogleDriveTable()
	{
		try
		{
			Mydb.db = this.openDataBase();
			Mydb.db = this.getWritableDatabase();
		}
		catch (SQLException sqle)
		{
			sqle.printStackTrace();
		}

		try
		{
			if (Mydb.db != null)
			{
				try
				{
					Mydb.db.delete(GOOGLE_DRIVE_TABLE, null, null);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (Mydb.db != null)
		{
			Mydb.db.close();
		}
	}

	/**
	 * Runs the same full delete of TB_CHAT_DETAILS as deleteChatHistory.
	 */
	public void deletePrevUserEntries()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		String q1 = "DELETE FROM " + TB_CHAT_DETAILS;
		db.execSQL(q1);
		db.close();
	}

	/**
	 * Deletes every room row with this IP; the IP is bound as a parameter, and rows that only
	 * share the name are kept.
	 */
	public void deleteRoomIp(String ip_Delete)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		String q1 = "DELETE FROM " + "RoomNameList" + " Where "
				+ "roomip" + " =?";
		db.execSQL(q1, new Object[] { String.valueOf(ip_Delete) });
		db.close();
	}

	/**
	 * Removes every room row through the helper's writable handle.
	 */
	public void deleteRoomNameHistory()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		String q1 = "DELETE FROM " + TB_ROOM_NAME_DETAILS + " ";
		db.execSQL(q1);
		db.close();
	}

	/**
	 * Same pattern as clearDefaultUrlData, applied to SKY_DRIVE_TABLE.
	 */
	public void deleteSkyDriveTable()
	{
		try
		{
			Mydb.db = this.openDataBase();
			Mydb.db = this.getWritableDatabase();
		}
		catch (SQLException sqle)
		{
			sqle.printStackTrace();
		}

		try
		{
			if (Mydb.db != null)
			{
				try
				{
					Mydb.db.delete(SKY_DRIVE_TABLE, null, null);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (Mydb.db != null)
		{
			Mydb.db.close();
		}
	}

	/**
	 * Deletes every row whose StreamUrlPath equals the argument, the same column
	 * updateMediaStreamData matches on.
	 */
	public void deleteStreamMediaData(String streamUrl)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		String q1 = "DELETE FROM " + TB_STREAM_MEDIA_DETAILS + " Where "
				+ "StreamUrlPath" + " =?";

		db.execSQL(q1, new Object[] { String.valueOf(streamUrl) });
		db.close();
	}

	/**
	 * Deletes every row whose YouTubeURL equals the argument, the same column
	 * updateYouTubeMediaData matches on.
	 */
	public void deleteYouTubeMediaData(String YTUrl)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		String q1 = "DELETE FROM " + TB_YOUTUBE_MEDIA_DETAILS + " Where "
				+ "YouTubeURL" + " =?";
		db.execSQL(q1, new Object[] { String.valueOf(YTUrl) });
		db.close();
	}

	/**
	 * Rows are walked in descending Count order; roomIp holds column 0, which the other room
	 * readers here treat as the room name, while column 2 is the one they read as roomip.
	 */
	public void fillipFromRoom()
	{
		try
		{

			db = openDataBase();
			cursor = null;

			cursor = db.rawQuery("SELECT * FROM RoomNameList ORDER BY Count DESC", null);

			while (cursor.moveToNext())
			{
				String roomIp = cursor.getString(0);

				// The update below matches every row whose roomip is empty, not only the current
				// one, so the first qualifying row in Count order fills all empty IPs with its
				// column 0 value, and later qualifying rows find none left to change.
				if (cursor.getString(2).equals("") && !roomIp.equals(""))
				{
					ContentValues cv = new ContentValues();
					cv.put("roomip", roomIp);
					db.update(TB_ROOM_NAME_DETAILS, cv, "roomip" + "=''", null);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * Returns the Count for a room IP, or 0 when no row matches; the handle stays open for the
	 * caller.
	 */
	public int getCOUNT(String rm_Ip)
	{
		int _getCount = 0;
		db = openDataBase();

		String query = "SELECT Count FROM RoomNameList" + " where roomip=?";
		Cursor countCursor = db.rawQuery(query, new String[] { String.valueOf(rm_Ip) });

		// The loop stops at the first row whose Count is above 0, in the order SQLite returns the
		// rows. Example: matching rows with Count 0, 3 and 5 give 3; if every match has Count 0
		// the loop reads to the end and returns 0.
		if (countCursor.moveToNext())
		{
			do
			{
				_getCount = countCursor.getInt(0);
			}
			while (_getCount > 0 && countCursor.moveToNext());
		}

		countCursor.close();
		return _getCount;
	}

	/**
	 * Rebuilds the GOOGLE_DRIVE_TABLE listing from columns 0 to 6 by position; an exception part
	 * way returns the files read so far. finally closes db before the cursor, and openDataBase
	 * reopens db on the next call.
	 */
	public List<PojoGoogleDriveFile> getDataFromDB()
	{
		List<PojoGoogleDriveFile> gpojoList = new ArrayList<>();
		Mydb.db = openDataBase();
		int check = 0;

		try
		{
			cursor = null;

			cursor = Mydb.db.rawQuery("select * from " + "GoogleDriveTable", null);

			if (cursor.moveToFirst())
			{
				do
				{
					PojoGoogleDriveFile gd = new PojoGoogleDriveFile();

					gd.setId(cursor.getString(0));
					gd.setFileName(cursor.getString(1));
					gd.setFileNameWithExt(cursor.getString(2));
					gd.setFileType(cursor.getString(3));
					gd.setSize(cursor.getLong(4));
					gd.setFilePath(cursor.getString(5));

					// Any value above 0 marks a directory; for example 1 gives true and 0 gives
					// false.
					check = cursor.getInt(6);

					boolean b = false;
					if (check > 0)
					{
						b = true;
					}
					if (main.isLogVisible())
					{
						new StringBuilder().append("").append(b);
					}
					gd.setIsDir(b);

					gpojoList.add(gd);

				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (Mydb.db != null)
			{
				Mydb.db.close();
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return gpojoList;
	}

	/**
	 * Same position-based read as getDataFromDB, applied to SKY_DRIVE_TABLE and returning
	 * PojoCloudFile objects.
	 */
	public List<PojoCloudFile> getDataFromSkyDriveDB()
	{
		List<PojoCloudFile> pojoList = new ArrayList<>();
		Mydb.db = openDataBase();
		int check = 0;

		try
		{
			cursor = null;

			cursor = Mydb.db.rawQuery("select * from " + SKY_DRIVE_TABLE, null);

			if (cursor.moveToFirst())
			{
				do
				{
					PojoCloudFile gd = new PojoCloudFile();

					gd.setId(cursor.getString(0));
					gd.setFileName(cursor.getString(1));
					gd.setFileNameWithExt(cursor.getString(2));
					gd.setFileType(cursor.getString(3));
					gd.setSize(cursor.getLong(4));
					gd.setFilePath(cursor.getString(5));

					check = cursor.getInt(6);

					boolean b = false;
					if (check > 0)
					{
						b = true;
					}
					if (main.isLogVisible())
					{
						new StringBuilder().append("").append(b);
					}
					gd.setIsDir(b);

					pojoList.add(gd);

				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (Mydb.db != null)
			{
				Mydb.db.close();
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return pojoList;

	}

	/**
	 * Returns column 0 of the last row read, or the empty string when the table is empty or the
	 * query fails. Example: rows a then b give b; with no ORDER BY, SQLite decides which row comes
	 * last.
	 */
	public String getDefautWebUrl()
	{
		String _defaultWebUrl = "";

		try
		{
			Mydb.db = this.openDataBase();

			cursor = null;

			cursor = Mydb.db.rawQuery("SELECT * FROM "
					+ Mydb.TB_SET_URL_DETAILS, null);

			if (cursor.moveToNext())
			{
				do
				{
					_defaultWebUrl = cursor.getString(0);
				}
				while (cursor.moveToNext());
			}

			return _defaultWebUrl;

		}
		catch (Exception e)
		{
			e.printStackTrace();

			return _defaultWebUrl;
		}
		finally
		{
			if (Mydb.db != null)
			{
				Mydb.db.close();
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * Returns column 0 of the last WizardVal row, or the empty string; addDefaultWizardValue keeps
	 * at most one row, so normally that row is the stored value.
	 */
	public String getDefautWizardValue()
	{
		String wizardVal = "";

		try
		{
			Mydb.db = this.openDataBase();

			cursor = null;

			cursor = Mydb.db.rawQuery("SELECT * FROM " + TB_SET_WIZARD_DETAILS,
					null);

			if (cursor.moveToNext())
			{
				do
				{
					wizardVal = cursor.getString(0);
				}
				while (cursor.moveToNext());
			}

			return wizardVal;

		}
		catch (Exception e)
		{
			e.printStackTrace();

			return wizardVal;
		}
		finally
		{
			if (Mydb.db != null)
			{
				Mydb.db.close();
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * Returns column 0 of every row in query order, duplicates included; an empty table gives an
	 * empty list, and a failure returns whatever was read before it. This method closes the cursor
	 * before db.
	 */
	public ArrayList<String> getDocHighlightData()
	{
		ArrayList<String> _docList = new ArrayList<String>();

		try
		{
			Mydb.db = this.openDataBase();

			cursor = null;

			cursor = Mydb.db.rawQuery("SELECT * FROM "
					+ Mydb.TB_DOC_HIGHLIGHT_DETAILS, null);

			if (cursor.moveToNext())
			{

				do
				{
					_docList.add(cursor.getString(0));
				}
				while (cursor.moveToNext());
			}

			return _docList;

		}
		catch (Exception e)
		{
			e.printStackTrace();

			return _docList;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			if (Mydb.db != null)
			{
				Mydb.db.close();
			}
		}
	}

	/**
	 * Reads TB_ROOM_NAME_FAVOURITE_DETAILS, taking the room name from column 0 and the IP from
	 * column 1. Because the map is keyed by IP, a later row with the same IP replaces an earlier
	 * one, so under descending Count the lowest-Count duplicate remains; the HashMap does not keep
	 * the Count order. db stays open.
	 */
	public HashMap<String, RoomNameListInformation> getFavouriteRoomList()
	{
		db = openDataBase();

		HashMap<String, RoomNameListInformation> roomList = new HashMap<String, RoomNameListInformation>();

		try
		{

			cursor = null;

			cursor = db.rawQuery("SELECT * FROM "
					+ TB_ROOM_NAME_FAVOURITE_DETAILS
					+ " ORDER BY Count DESC", null);

			if (cursor.moveToNext())
			{
				do
				{
					String rName = cursor.getString(0);
					String rIp = cursor.getString(1);

					RoomNameListInformation rlistInfo = new RoomNameListInformation();
					rlistInfo.setRoomName(rName);
					rlistInfo.setTransient(false);
					rlistInfo.setRoomIp(rIp);

					roomList.put(rlistInfo.getRoomIp(), rlistInfo);

				}
				while (cursor.moveToNext());
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return roomList;
	}

	/**
	 * Copies every row with lastlogin 1 into one object, so with several such rows the last one
	 * read wins, and with none the caller gets a fresh object with default fields.
	 */
	public RoomNameListInformation getLastConnected()
	{
		RoomNameListInformation rlistInfo = new RoomNameListInformation();

		db = openDataBase();

		ArrayList<RoomNameListInformation> roomList = new ArrayList<RoomNameListInformation>();

		try
		{

			cursor = null;

			cursor = db.rawQuery("SELECT * FROM "
					+ TB_ROOM_NAME_DETAILS + " where lastlogin='1'", null);

			if (cursor.moveToNext())
			{
				do
				{

					// Room rows are read by position here and in the other room readers: 0 name, 2
					// IP, 3 time-slot text, 4 usage, 5 Favourites, 7 Count, 8 LastLogin; columns 1
					// and 6 are not read.
					String rName = cursor.getString(0);
					String rIp = cursor.getString(2);
					int _favouritesVal = cursor.getInt(5);
					int _calculationVal = cursor.getInt(7);
					int lastLoginVal = cursor.getInt(8);

					rlistInfo.setRoomName(rName);
					rlistInfo.setTransient(false);
					rlistInfo.setRoomIp(rIp);
					rlistInfo.setChkForFavourites(_favouritesVal);
					rlistInfo.parseTimeSlots(cursor.getString(3));
					rlistInfo.setUsage(cursor.getInt(4));
					rlistInfo.setCount(_calculationVal);
					rlistInfo.setLastLoginDetails(lastLoginVal);

					roomList.add(rlistInfo);

				}
				while (cursor.moveToNext());
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return rlistInfo;
	}

	/**
	 * Returns LastLogin of the last matching row for this IP, or 0 when none matches; unlike
	 * getCOUNT it reads every match without stopping early.
	 */
	public int getLastLogin(String rm_Ip)
	{
		int _getLastlogin = 0;
		db = openDataBase();

		String query = "SELECT LastLogin FROM RoomNameList" + " where roomip=?";
		Cursor lastLoginCursor = db.rawQuery(query, new String[] { String.valueOf(rm_Ip) });

		if (lastLoginCursor.moveToNext())
		{
			do
			{
				_getLastlogin = lastLoginCursor.getInt(0);
			}
			while (lastLoginCursor.moveToNext());
		}

		lastLoginCursor.close();
		return _getLastlogin;
	}

	/**
	 * Returns column 0 of every media highlight row in query order, or an empty list on an empty
	 * table or on failure.
	 */
	public ArrayList<String> getMediaHighlightData()
	{
		ArrayList<String> _mediaList = new ArrayList<String>();

		try
		{
			Mydb.db = this.openDataBase();

			cursor = null;

			cursor = Mydb.db.rawQuery("SELECT * FROM "
					+ Mydb.TB_MEDIA_HIGHLIGHT_DETAILS, null);

			if (cursor.moveToNext())
			{
				do
				{
					_mediaList.add(cursor.getString(0));
				}
				while (cursor.moveToNext());
			}

			return _mediaList;

		}
		catch (Exception e)
		{
			e.printStackTrace();

			return _mediaList;
		}
		finally
		{
			if (Mydb.db != null)
			{
				Mydb.db.close();
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * Collects messages exchanged between the two users in either direction on the given date that
	 * still have MessageRead 1. The bound arguments are MeFrom and MeTo for one direction, then
	 * MeTo and MeFrom for the reverse, then the date; time and msgSendRead are not bound.
	 */
	public Vector<PojoGetChatData> getOffLineUserChatMessage(String MeFrom, String MeTo, String date, String time, Boolean msgSendRead)
	{
		Vector<PojoGetChatData> _userChatData = new Vector<PojoGetChatData>();

		try
		{
			Mydb.db = this.openDataBase();

			_userChatData.clear();

			String query = "select MeFrom,MeTo,Message from " + TB_CHAT_DETAILS + " where ((" + CHAT_MEFROM + " =? AND " + CHAT_METO + " = ?) OR(" + CHAT_MEFROM + " =? AND " + CHAT_METO + " = ?)) AND " + CHAT_DATE + "=? And MessageRead='1'";

			cursor = Mydb.db.rawQuery(query, new String[] { String.valueOf(MeFrom),
					String.valueOf(MeTo), String.valueOf(MeTo),
					String.valueOf(MeFrom), String.valueOf(date) });

			if (cursor.moveToNext())
			{
				do
				{
					PojoGetChatData _currentChatData = new PojoGetChatData();
					_currentChatData.setMeFrom(cursor.getString(0));
					_currentChatData.setMeTo(cursor.getString(1));
					_currentChatData.setMessage(cursor.getString(2));
					_userChatData.add(_currentChatData);
				}
				while (cursor.moveToNext());
			}

			// The count is published under the part of MeTo before the first @, or under the whole
			// of MeTo when it has none. Example: MeTo user1@host with 3 matching rows stores the
			// text 3 under user1 and appends 3 to listOfTotalChtCnt.
			String sFrom[] = MeTo.split("@");
			main.ListOfParticipantsChatCnt.put(sFrom[0],
					String.valueOf(_userChatData.size()));
			main.listOfTotalChtCnt.add(_userChatData.size());
			main.chatBoxUpdate(_userChatData);

			return _userChatData;

		}
		catch (Exception e)
		{
			e.printStackTrace();

			return _userChatData;
		}
		finally
		{
			if (Mydb.db != null)
			{
				Mydb.db.close();
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * Maps every room by IP; rows that share an IP collapse to the one read last, which under
	 * descending Count is the lowest-Count row. The HashMap does not keep the Count order, and db
	 * stays open.
	 */
	public HashMap<String, RoomNameListInformation> getOfflineRoomList()
	{
		db = openDataBase();
		cursor = null;
		HashMap<String, RoomNameListInformation> roomList = new HashMap<String, RoomNameListInformation>();

		try
		{

			cursor = db.rawQuery("SELECT * FROM "
					+ Mydb.TB_ROOM_NAME_DETAILS
					+ " ORDER BY Count DESC", null);

			if (cursor.moveToNext())
			{
				do
				{
					String rName = cursor.getString(0);
					String rIp = cursor.getString(2);
					int _favouritesVal = cursor.getInt(5);
					int _calculationVal = cursor.getInt(7);
					int lastLoginVal = cursor.getInt(8);

					RoomNameListInformation rlistInfo = new RoomNameListInformation();
					rlistInfo.setRoomName(rName);
					rlistInfo.setTransient(false);
					rlistInfo.setRoomIp(rIp);
					rlistInfo.setCount(_calculationVal);
					rlistInfo.setChkForFavourites(_favouritesVal);
					rlistInfo.parseTimeSlots(cursor.getString(3));
					rlistInfo.setUsage(cursor.getInt(4));
					rlistInfo.setLastLoginDetails(lastLoginVal);
					new StringBuilder().append("lastLOGINVAL1=")
							.append(lastLoginVal);
					roomList.put(rlistInfo.getRoomIp(), rlistInfo);
				}
				while (cursor.moveToNext());
			}
		}

		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return roomList;
	}

	/**
	 * Returns every room row as a list in descending Count order, so rows that share an IP are all
	 * kept, unlike the map-returning variants.
	 */
	public ArrayList<RoomNameListInformation> getOfflineRoomList1(String rmName)
	{
		db = openDataBase();

		ArrayList<RoomNameListInformation> roomList = new ArrayList<RoomNameListInformation>();

		try
		{

			cursor = null;

			cursor = db.rawQuery("SELECT * FROM "
					+ Mydb.TB_ROOM_NAME_DETAILS
					+ " ORDER BY Count DESC", null);

			if (cursor.moveToNext())
			{
				do
				{
					String rName = cursor.getString(0);
					String rIp = cursor.getString(2);
					int _favouritesVal = cursor.getInt(5);
					int _calculationVal = cursor.getInt(7);
					int lastLoginVal = cursor.getInt(8);

					RoomNameListInformation rlistInfo = new RoomNameListInformation();
					rlistInfo.setRoomName(rName);
					rlistInfo.setTransient(false);
					rlistInfo.setRoomIp(rIp);
					rlistInfo.setChkForFavourites(_favouritesVal);
					rlistInfo.parseTimeSlots(cursor.getString(3));
					rlistInfo.setUsage(cursor.getInt(4));
					rlistInfo.setCount(_calculationVal);
					rlistInfo.setLastLoginDetails(lastLoginVal);

					roomList.add(rlistInfo);

				}
				while (cursor.moveToNext());
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return roomList;
	}

	/**
	 * Copies each row matching the IP or the name into one object, so the last match wins; with no
	 * match the object is fresh. The callers here reach it only after checkIfRoomIpExistsInDb has
	 * succeeded with the same condition.
	 */
	public RoomNameListInformation getRoomInfo(RoomNameListInformation rListInfo)
	{
		RoomNameListInformation listInfo = new RoomNameListInformation();

		db = openDataBase();

		try
		{
			cursor = null;
			String query = "SELECT * FROM "
					+ Mydb.TB_ROOM_NAME_DETAILS
					+ " where roomip = ? OR  roomname = ?";
			cursor = db.rawQuery(query, new String[] {
					String.valueOf(rListInfo.getRoomIp()),
					String.valueOf(rListInfo.getRoomName()) });

			if (cursor.moveToNext())
			{
				do
				{
					String rName = cursor.getString(0);
					String rIp = cursor.getString(2);
					int _favouritesVal = cursor.getInt(5);
					int _calculationVal = cursor.getInt(7);
					int lastLoginVal = cursor.getInt(8);

					listInfo.setRoomName(rName);
					listInfo.setTransient(false);
					listInfo.setRoomIp(rIp);
					listInfo.setChkForFavourites(_favouritesVal);
					listInfo.parseTimeSlots(cursor.getString(3));
					listInfo.setUsage(cursor.getInt(4));
					listInfo.setCount(_calculationVal);
					listInfo.setLastLoginDetails(lastLoginVal);

				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return listInfo;
	}

	/**
	 * Returns all rooms as a list in descending Count order; resetAllLastLoginData and both
	 * addUpdateRoom methods call it, and it leaves db open.
	 */
	public ArrayList<RoomNameListInformation> getRoomList()
	{
		db = openDataBase();

		ArrayList<RoomNameListInformation> roomList = new ArrayList<RoomNameListInformation>();

		try
		{

			cursor = null;

			cursor = db.rawQuery("SELECT * FROM "
					+ Mydb.TB_ROOM_NAME_DETAILS
					+ " ORDER BY Count DESC", null);

			if (cursor.moveToNext())
			{
				do
				{

					String rName = cursor.getString(0);
					String rIp = cursor.getString(2);
					int _favouritesVal = cursor.getInt(5);
					int _calculationVal = cursor.getInt(7);
					int lastLoginVal = cursor.getInt(8);
					RoomNameListInformation rlistInfo = new RoomNameListInformation();
					rlistInfo.setRoomName(rName);
					rlistInfo.setTransient(false);
					rlistInfo.setRoomIp(rIp);
					rlistInfo.setChkForFavourites(_favouritesVal);
					rlistInfo.parseTimeSlots(cursor.getString(3));
					rlistInfo.setUsage(cursor.getInt(4));
					rlistInfo.setCount(_calculationVal);
					rlistInfo.setLastLoginDetails(lastLoginVal);

					roomList.add(rlistInfo);

				}
				while (cursor.moveToNext());
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return roomList;
	}

	/**
	 * Adds only rows with Favourites equal to 1, and only while main.chkForFavouriteList is true;
	 * when that flag is false the map is always empty. Count and LastLogin are not read.
	 */
	public HashMap<String, RoomNameListInformation> getRoomListForFavourites()
	{
		db = openDataBase();

		HashMap<String, RoomNameListInformation> roomList = new HashMap<String, RoomNameListInformation>();

		try
		{
			cursor = null;
			cursor = db.rawQuery("SELECT * FROM "
					+ Mydb.TB_ROOM_NAME_DETAILS
					+ " ORDER BY Count DESC", null);

			if (cursor.moveToNext())
			{
				do
				{

					String rName = cursor.getString(0);
					String rIp = cursor.getString(2);
					int _favouritesVal = cursor.getInt(5);

					RoomNameListInformation rlistInfo = new RoomNameListInformation();
					rlistInfo.setRoomName(rName);
					rlistInfo.setTransient(false);
					rlistInfo.setRoomIp(rIp);
					rlistInfo.setChkForFavourites(_favouritesVal);
					rlistInfo.parseTimeSlots(cursor.getString(3));
					rlistInfo.setUsage(cursor.getInt(4));
					if (main.chkForFavouriteList
							&& _favouritesVal == 1)
					{
						roomList.put(rlistInfo.getRoomIp(), rlistInfo);
					}

				}
				while (cursor.moveToNext());
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return roomList;
	}

	/**
	 * Keeps only rows with Favourites equal to 0; together with getRoomListForFavourites a room
	 * lands in one list or the other, and a row with any other Favourites value appears in
	 * neither.
	 */
	public HashMap<String, RoomNameListInformation> getRoomListForSpaces()
	{
		db = openDataBase();
		cursor = null;
		HashMap<String, RoomNameListInformation> roomList = new HashMap<String, RoomNameListInformation>();

		try
		{

			cursor = db.rawQuery("SELECT * FROM "
					+ Mydb.TB_ROOM_NAME_DETAILS
					+ " ORDER BY Count DESC", null);

			if (cursor.moveToNext())
			{
				do
				{
					String rName = cursor.getString(0);
					String rIp = cursor.getString(2);
					int _favouritesVal = cursor.getInt(5);
					int _calculationVal = cursor.getInt(7);
					int lastLoginVal = cursor.getInt(8);

					RoomNameListInformation rlistInfo = new RoomNameListInformation();
					rlistInfo.setRoomName(rName);
					rlistInfo.setTransient(false);
					rlistInfo.setRoomIp(rIp);
					rlistInfo.setCount(_calculationVal);
					rlistInfo.setChkForFavourites(_favouritesVal);
					rlistInfo.parseTimeSlots(cursor.getString(3));
					rlistInfo.setUsage(cursor.getInt(4));
					rlistInfo.setLastLoginDetails(lastLoginVal);
					new StringBuilder().append("lastLOGINVAL1=")
							.append(lastLoginVal);
					if (_favouritesVal == 0)
					{
						roomList.put(rlistInfo.getRoomIp(), rlistInfo);
					}
				}
				while (cursor.moveToNext());
			}
		}

		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return roomList;
	}

	/**
	 * Maps column 0 to setStrUrlName and column 1 to setStrUrlPath for every row; an empty table
	 * or a failure gives an empty or partial vector.
	 */
	public Vector<PojoGetMediaStreamData> getStreamMediaDetails()
	{
		Vector<PojoGetMediaStreamData> _streamData = new Vector<PojoGetMediaStreamData>();

		try
		{
			Mydb.db = this.openDataBase();

			_streamData.clear();

			cursor = Mydb.db.rawQuery("SELECT * FROM "
					+ Mydb.TB_STREAM_MEDIA_DETAILS, null);

			if (cursor.moveToNext())
			{
				do
				{
					PojoGetMediaStreamData _currentStreamData = new PojoGetMediaStreamData();
					_currentStreamData.setStrUrlName(cursor.getString(0));
					_currentStreamData.setStrUrlPath(cursor.getString(1));

					_streamData.add(_currentStreamData);
				}
				while (cursor.moveToNext());
			}

			return _streamData;

		}
		catch (Exception e)
		{
			e.printStackTrace();

			return _streamData;
		}
		finally
		{
			if (Mydb.db != null)
			{
				Mydb.db.close();
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * Marks every pending message as read, then reloads the whole chat table into
	 * main.senderMessage and notifies observers with UpdateMessage. The returned vector is always
	 * empty, so results reach callers only through main.senderMessage; the four arguments do not
	 * filter the query.
	 */
	public Vector<PojoGetChatData> getUpdateUserChatMessage(String MeFrom, String MeTo, String date, String time)
	{
		if (main.senderMessage != null)
		{
			main.senderMessage.clear();
		}

		Vector<PojoGetChatData> _userChatData = new Vector<PojoGetChatData>();

		try
		{
			// If senderMessage is null this throws, the catch prints it, and the observer is still
			// notified below.
			main.senderMessage.clear();
			Mydb.db = this.openDataBase();

			try
			{
				// updateChatStatusData runs the same table-wide update as updateChatRecordStatus,
				// so every 1 becomes 0, not only the rows for this pair.
				updateChatStatusData(MeFrom, MeTo, "0");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			_userChatData.clear();

			String query = "select MeFrom,Time,MeTo,Message,Date from " + TB_CHAT_DETAILS + "";

			if (main.isLogVisible())
			{
				new StringBuilder().append("").append(query);
			}

			cursor = Mydb.db.rawQuery(query, null);

			if (cursor.moveToNext())
			{
				do
				{
					PojoGetChatData _currentChatData = new PojoGetChatData();
					_currentChatData.setMeFrom(cursor.getString(0));
					_currentChatData.setMeTo(cursor.getString(2));
					_currentChatData.setMessage(cursor.getString(3));
					_currentChatData.setTime(cursor.getString(1));
					_currentChatData.setDate(cursor.getString(4));

					main.senderMessage.add(_currentChatData);
				}
				while (cursor.moveToNext());
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (Mydb.db != null)
			{
				Mydb.db.close();
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}

		// Runs outside the try, so observers are notified even when loading failed.
		main.notifyObserver("UpdateMessage");
		return _userChatData;

	}

	/**
	 * Returns column 0 of the last row, or 0 for an empty table; addRoomListManagerUI keeps one
	 * row, so this is normally the value it stored.
	 */
	public int getUpdatedUI()
	{
		db = openDataBase();
		int _getUI = 0;
		try
		{
			cursor = db.rawQuery("SELECT * FROM "
					+ TB_ROOM_NAME_FAVOURITE_UILIST, null);

			while (cursor.moveToNext())
			{
				_getUI = cursor.getInt(0);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		return _getUI;
	}

	/**
	 * Loads the whole chat table into main.senderMessage like getUpdateUserChatMessage, but marks
	 * nothing as read and notifies no observer; the returned vector stays empty, and the three
	 * arguments do not filter the query.
	 */
	public Vector<PojoGetChatData> getUserChatMessageFromParticipant(String MeFrom, String MeTo, String date)
	{
		if (main.senderMessage != null)
		{
			main.senderMessage.clear();
		}

		Vector<PojoGetChatData> _userChatData = new Vector<PojoGetChatData>();

		try
		{
			Mydb.db = this.openDataBase();

			_userChatData.clear();

			String query = "select MeFrom,Time,MeTo,Message,Date from " + TB_CHAT_DETAILS + "";

			cursor = Mydb.db.rawQuery(query, null);

			if (cursor.moveToNext())
			{
				do
				{
					PojoGetChatData _currentChatData = new PojoGetChatData();
					_currentChatData.setMeFrom(cursor.getString(0));
					_currentChatData.setMeTo(cursor.getString(2));
					_currentChatData.setMessage(cursor.getString(3));
					_currentChatData.setTime(cursor.getString(1));
					_currentChatData.setDate(cursor.getString(4));

					main.senderMessage.add(_currentChatData);
				}
				while (cursor.moveToNext());
			}

			return _userChatData;

		}
		catch (Exception e)
		{
			e.printStackTrace();

			return _userChatData;
		}
		finally
		{
			if (Mydb.db != null)
			{
				Mydb.db.close();
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * The subquery selects the row with the largest ID. moveToLast positions on the final row and
	 * the following moveToNext returns false, so the vector holds at most one login, or none when
	 * the table is empty.
	 */
	public Vector<PojoGetLoginData> getUserLoginDetails()
	{
		Vector<PojoGetLoginData> _userLoginDetails = new Vector<PojoGetLoginData>();

		try
		{
			Mydb.db = this.openDataBase();

			_userLoginDetails.clear();

			String query = "SELECT * FROM " + Mydb.TB_LOGIN_DETAILS + " WHERE ID = (SELECT MAX(ID) FROM " + Mydb.TB_LOGIN_DETAILS + ")";
			cursor = Mydb.db.rawQuery(query, null);

			if (cursor.moveToLast())
			{
				do
				{
					PojoGetLoginData _currentDetails = new PojoGetLoginData();
					_currentDetails.setLocation(cursor.getString(1));
					_currentDetails.setUser_Name(cursor.getString(2));
					_currentDetails.setPassword(cursor.getString(3));
					_currentDetails.setLogin_Tpe(cursor.getInt(4));
					_currentDetails.setSelected(cursor.getInt(5));

					_userLoginDetails.add(_currentDetails);
				}
				while (cursor.moveToNext());
			}

			return _userLoginDetails;

		}
		catch (Exception e)
		{
			e.printStackTrace();

			return _userLoginDetails;
		}
		finally
		{
			if (Mydb.db != null)
			{
				Mydb.db.close();
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * Builds the sender as the name plus @ plus main.appVariable.mstrLocationIp, then counts that
	 * sender's rows with MessageRead 1. Example: user1 and location host give user1@host. count(*)
	 * returns one row, so the result is 0 when nothing matches, and also 0 when the query fails.
	 */
	public int getUserOfflineChatCount(String _userName)
	{
		int _getcount = 0;

		try
		{
			Mydb.db = this.openDataBase();

			_userName = _userName + "@" + main.appVariable.mstrLocationIp;

			String query = "select count(*) from " + TB_CHAT_DETAILS + " where " + CHAT_MEFROM + " =? AND " + CHAT_STATUS + "='1'";
			cursor = Mydb.db.rawQuery(query, new String[] { _userName });

			if (cursor.moveToNext())
			{
				do
				{
					_getcount = cursor.getInt(0);
				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (Mydb.db != null)
			{
				Mydb.db.close();
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}

		return _getcount;
	}

	/**
	 * Maps column 0 to setStrUrlName and column 1 to setStrUrlPath for every video row, the same
	 * mapping as getStreamMediaDetails.
	 */
	public Vector<PojoGetMediaStreamData> getYouTubeMediaDetails()
	{
		Vector<PojoGetMediaStreamData> _streamData = new Vector<PojoGetMediaStreamData>();

		try
		{
			Mydb.db = this.openDataBase();

			_streamData.clear();

			cursor = Mydb.db.rawQuery("SELECT * FROM "
					+ Mydb.TB_YOUTUBE_MEDIA_DETAILS, null);

			if (cursor.moveToNext())
			{
				do
				{
					PojoGetMediaStreamData _currentStreamData = new PojoGetMediaStreamData();
					_currentStreamData.setStrUrlName(cursor.getString(0));
					_currentStreamData.setStrUrlPath(cursor.getString(1));

					_streamData.add(_currentStreamData);
				}
				while (cursor.moveToNext());
			}

			return _streamData;

		}
		catch (Exception e)
		{
			e.printStackTrace();

			return _streamData;
		}
		finally
		{
			if (Mydb.db != null)
			{
				Mydb.db.close();
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * Returns the roomip value, looked up by column name, of the last row with this name, or the
	 * empty string when none matches; db is closed in finally.
	 */
	public String getroomIpfromName(String rmName)
	{
		String _getRoomIPAddres = "";
		Mydb.db = openDataBase();
		cursor = null;

		try
		{
			String query = "SELECT * FROM "
					+ Mydb.TB_ROOM_NAME_DETAILS
					+ " where roomname = ? ";

			cursor = Mydb.db.rawQuery(query, new String[] { String.valueOf(rmName) });

			if (cursor.moveToNext())
			{
				do
				{
					_getRoomIPAddres = cursor.getString(cursor.getColumnIndex("roomip"));
				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (Mydb.db != null)
			{
				Mydb.db.close();
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return _getRoomIPAddres;
	}

	/**
	 * Inserts a single file with the same seven columns that addGoogleDriveFileListFromRefersh
	 * uses; a failed insert returns -1 and is not checked.
	 */
	public void insertIntoDB(PojoGoogleDriveFile gpojo)
	{
		try
		{

			db = openDataBase();

			ContentValues event = new ContentValues();
			event.put("id", gpojo.getId());
			event.put("name", gpojo.getFileName());
			event.put("namewithext", gpojo.getFileNameWithExt());
			event.put("filetype", gpojo.getFileType());
			event.put("size", gpojo.getSize());
			event.put("downloadurl", gpojo.getFilePath());
			event.put("flag", gpojo.getIsDir() ? 1 : 0);

			db.insert(GOOGLE_DRIVE_TABLE, null, event);

			if (main.isLogVisible())
			{
				event.toString();
			}

			db.close();

			if (cursor != null)
			{
				cursor.close();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Empty, so a database the helper creates by itself has no tables; the tables come from the
	 * asset that copyDataBase copies.
	 */
	@Override
	public void onCreate(SQLiteDatabase arg0)
	{
	}

	/**
	 * Empty; with DATABASE_VERSION at 1 it is not called, and app version changes are handled by
	 * checkversion recopying the asset.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	/**
	 * Returns the shared static handle, first copying the asset through createDb when the file is
	 * missing and opening it by path when db is null or closed. An open handle is returned as it
	 * is, so every caller shares it; a failure is printed and the current db, possibly null or
	 * closed, is returned.
	 */
	public SQLiteDatabase openDataBase()
	{
		try
		{
			File file = new File(DB_PATH + DB_NAME);
			if (!file.exists())
			{
				createDb(false);
			}
			if (db == null)
			{
				db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
						SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}
			else if (!db.isOpen())
			{
				db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
						SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return db;
	}

	/**
	 * Rewrites each room with LastLogin 0, keeping its name, IP, time slots, Favourites and Count
	 * but writing the current date into every row. Example: three rooms lead to three updateRoom
	 * calls, each matching by name or IP, so a single call can change more than one row.
	 */
	public void resetAllLastLoginData()
	{
		ArrayList<RoomNameListInformation> _getRoomList = getRoomList();

		if (_getRoomList.size() > 0)
		{
			for (int i = 0; i < _getRoomList.size(); i++)
			{
				RoomNameListInformation _roomInfo = _getRoomList.get(i);
				updateRoom(_roomInfo.getRoomName(), _roomInfo.getRoomIp(),
						_roomInfo.timeSlotToString(),
						_roomInfo.getChkForFavourites(),
						main.setCurrentDateTime(), _roomInfo.getCount(), 0);
			}
		}
	}

	/**
	 * Changes MessageRead from 1 to 0 on every chat row; db stays open after the update.
	 */
	public void updateChatRecordStatus()
	{
		try
		{
			db = openDataBase();

			ContentValues event = new ContentValues();

			event.put("MessageRead", 0);

			db.update(TB_CHAT_DETAILS, event, "MessageRead=? ",
					new String[] {"1"});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Runs the same update as updateChatRecordStatus; getUpdateUserChatMessage calls it before
	 * reloading the messages.
	 */
	public void updateChatStatusData(String MeFrom, String MeTo, String date)
	{
		try
		{
			db = openDataBase();

			ContentValues event = new ContentValues();

			event.put("MessageRead", 0);

			db.update(TB_CHAT_DETAILS, event, "MessageRead=? ",
					new String[] {"1"});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * SQL gives AND a higher precedence than OR, so the update matches rows where roomname equals
	 * rmName, or where roomip equals rmIp and LastLogin already equals lastLogin. Example: a row
	 * with the same name is always rewritten, while a row matching only by IP is rewritten only if
	 * its LastLogin equals the new value.
	 */
	public void updateLastConnected(String rmName, String rmIp, String availability, Integer favourites, Date curentDatetime, int count, int lastLogin)
	{
		try
		{

			db = openDataBase();

			ContentValues event = new ContentValues();
			event.put("roomname", rmName);
			event.put("available", true);
			event.put("roomip", rmIp);
			// a null availability throws here and skips the update
			availability.equals("");
			event.put("availability", availability);
			event.put("Favourites", favourites);
			event.put("CurentDateTime", String.valueOf(curentDatetime));
			event.put("Count", count);
			event.put("LastLogin", lastLogin);
			new StringBuilder().append("lastLOGINVAL2=").append(lastLogin);

			db.update(TB_ROOM_NAME_DETAILS, event, "roomname = ? OR "
					+ "roomip" + " = ?" + " AND LastLogin = ?", new String[] {
					rmName, rmIp, String.valueOf(lastLogin) });

			// This method runs no query, so this closes any cursor left over from an earlier call.
			if (cursor != null) {
			    cursor.close();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Rewrites StreamUrlPath from _oldUrlName to _params on every matching row, only after a
	 * SELECT finds at least one; with no match nothing is written. Both values are bound as
	 * parameters, and db is closed at the end, where a null db throws and is printed.
	 */
	public void updateMediaStreamData(String _params, String _oldUrlName)
	{
		try
		{
			Mydb.db = this.openDataBase();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		ContentValues event = new ContentValues();
		event.put("StreamUrlPath", _params);

		if (Mydb.db != null)
		{
			try
			{
				cursor = null;
				try
				{
					cursor = Mydb.db.rawQuery("SELECT * FROM "
							+ Mydb.TB_STREAM_MEDIA_DETAILS
							+ " WHERE  StreamUrlPath=? ",
							new String[] { _oldUrlName });

					cursor.moveToNext();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				if (cursor != null && cursor.getCount() > 0)
				{
					cursor.close();
					Mydb.db.update(TB_STREAM_MEDIA_DETAILS, event,
							"StreamUrlPath=? ",
							new String[] { _oldUrlName });
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		try
		{
			Mydb.db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites all listed columns on every row whose name or IP matches; when neither matches,
	 * nothing is written and no row is added, so new rooms go through addRoom. Example: name A
	 * with IP x rewrites both a row A/y and a row B/x.
	 */
	public void updateRoom(String rmName, String rmIp, String availability, Integer favourites, Date curentDatetime, int count, int lastLogin)
	{
		try
		{

			db = openDataBase();

			ContentValues event = new ContentValues();
			event.put("roomname", rmName);
			event.put("available", true);
			event.put("roomip", rmIp);
			// a null availability throws here and skips the update
			availability.equals("");
			event.put("availability", availability);
			event.put("Favourites", favourites);
			event.put("CurentDateTime", String.valueOf(curentDatetime));
			event.put("Count", count);
			event.put("LastLogin", lastLogin);
			new StringBuilder().append("lastLOGINVAL2=").append(lastLogin);

			db.update(TB_ROOM_NAME_DETAILS, event, "roomname = ? OR "
					+ "roomip" + " = ?", new String[] { rmName, rmIp });

			if (cursor != null)
			{
				cursor.close();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Same check-then-update pattern as updateMediaStreamData, applied to the YouTubeURL column of
	 * TB_YOUTUBE_MEDIA_DETAILS.
	 */
	public void updateYouTubeMediaData(String _params, String _oldUrlName)
	{
		try
		{
			Mydb.db = this.openDataBase();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		ContentValues event = new ContentValues();
		event.put("YouTubeURL", _params);

		if (Mydb.db != null)
		{
			try
			{
				cursor = null;
				try
				{
					cursor = Mydb.db.rawQuery("SELECT * FROM "
							+ Mydb.TB_YOUTUBE_MEDIA_DETAILS
							+ " WHERE  YouTubeURL=? ",
							new String[] { _oldUrlName });

					cursor.moveToNext();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				if (cursor != null && cursor.getCount() > 0)
				{
					cursor.close();
					Mydb.db.update(TB_YOUTUBE_MEDIA_DETAILS, event,
							"YouTubeURL=? ", new String[] { _oldUrlName });
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		try
		{
			Mydb.db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
