/*
 * Holds the app's shared string constants and a set of mutable static fields. Other classes read
 * the constants as fixed keys and names, and read and write the non-final fields as process-wide
 * state. Nothing here synchronizes or resets that state, so a value stays until some caller
 * overwrites it or the process ends.
 */
package com.app.applocker.applock.utils;

public class Constant {
/**
 * Final String constants like this one are compile-time values, so changing one also changes what
 * other code reads or writes under that name.
 */
public static final String SHARED_PREFS = "ApplockPreferences";
public static final String PATTERN = "is_pattern";
public static final String PIN = "pin";
public static final String FIELD_IS_FROM_LOGIN="is_frm_login";
public static final String IS_DATAADDED="is_dataadded";
public static final String LOGIN_TYPE="login_type";
public static final String IS_FROM_TAB="isFromTab";
public static final String PARAM_VALID_BACKGROUND="valid_background";
public static final String PARAM_VALID_EDAPPLOCK="valid_edapplock";
public static final String PARAM_VALID_EMAIL="valid_email";
public static final String PARAM_VALID_PASSWORD="valid_password";
public static final String PARAM_VALID_THEME="valid_teme";
public static final String PARAM_VALID_SOUND="param_valid_sound";
public static final String PARAM_VALID_IVDONE="param_valid_doneimage";
/**
 * This field and the static fields below it are not final, so any class can change them, and every
 * reader sees the latest write.
 */
public static int space = 0;

	/**
	 * This is null until some caller assigns it, unlike the string fields below, which start as
	 * empty strings.
	 */
	public static String width = null;
	public static int pos, screenWidth, screenHeight, totalClick;
	public static final String PHOTO_HIDE="photo_hide";
	public static final String PHOTO_COUNT="photo_count";
	public static final String VIDEOS_HIDE="videos_hide";
	public static final String VIDEOS_COUNT="videos_count";
	public static final String SEND_EMAIL="send_email";
	public static final String FILE_NAME="file_name";
	public static final String GALLARY_IMAGE="gallary_image";
	public static final String IS_SERVICE_RUNNING="is_service_running";
	public static final String IS_SERVICE_FIRSTTIME="is_service_firsttime";
	public static String Position, imageName,result,image_message;
	public static String strStorage = "", strStoragePath = "", strVideoStoragePath = "";
	/**
	 * This is a fixed two-entry array, but its elements can still be replaced because arrays are
	 * mutable.
	 */
	public static String[] listMenu = { "Download List", "About us" };
	public static String email = ""; 
	public static String name = "";
	public static String package_name = "";
	public static String track_country = "";
	public static String DeviceId = "";
	public static String BackupPath = "";
	
	
 /**
  * The nested class only groups two more string constants under a separate name.
  */
 public static class  Extra{
	public static final String IMAGES="com.nostra13.example.universalimageloader.IMAGES";
	public static final String IMAGE_POSITION="com.nostra13.example.universalimageloader.IMAGE_POSITION";
 } 
 /**
  * These three arrays stay null until a caller assigns them.
  */
 public static String[] IMAGES_POPULAR;
	public static String[] IMAGES_NEWEST;
	public static String[] IMAGES_MDOWNLOAD;
}
