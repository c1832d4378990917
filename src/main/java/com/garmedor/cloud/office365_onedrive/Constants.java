package com.garmedor.cloud.office365_onedrive;

/**
 * The Microsoft Graph permissions the OneDrive screens ask for at sign-in.
 */
public class Constants {

    public static final String[] SCOPES = {"User.Read", "Files.ReadWrite.All"};
}
