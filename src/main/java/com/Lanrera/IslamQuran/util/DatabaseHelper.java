package com.Lanrera.IslamQuran.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.Lanrera.IslamQuran.PreferencesWrapper;
import com.Lanrera.IslamQuran.R;
import com.Lanrera.IslamQuran.SplashScreen;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The help class that maintains database operation, such
 * as copying the database from the raw resources and running the upgrade scripts
 * 
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static String DB_PATH = "/data/data/com.Lanrera.IslamQuran/databases/";
    private static String DB_NAME = "iandroidquran_database";
    public static int progress = 0;
    //this variable must increase in each edition
    public static int dbVersion = 6;
    private SQLiteDatabase myDataBase;
    private final Context myContext;
    private SQLiteDatabase db;
    protected PreferencesWrapper pref;
    protected SplashScreen.InstallDatabase asynTask;
    /**
     * Constructor Takes and keeps a reference of the passed context in order to
     * access to the application assets and resources.
     */
    public DatabaseHelper(Context context) {
        // dbVersion is also handed to the helper, and it forms the "dbInstalled" key read in
        // checkDatabaseVersion.
        super(context, DB_NAME, null, dbVersion);
        this.myContext = context;
        pref = new PreferencesWrapper(context);
    }

    public DatabaseHelper(Context context, SplashScreen.InstallDatabase asynTask, PreferencesWrapper preference) {
        super(context, DB_NAME, null, dbVersion);
        this.myContext = context;
        this.asynTask = asynTask;
        this.pref = preference;
        // The copy and openDataBase use the file that the helper itself opens.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }
    /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDataBase() throws IOException, SQLiteException {
        // Opening through the helper first creates the database directory and file; this.db is the
        // handle the upgrade script runs on.
        this.db = getWritableDatabase();
        checkDatabaseVersion();
    }

    /**
     * Compares the database version stored in the preferences with dbVersion;
     * it creates or upgrades the Database according to the difference
     */
    private void checkDatabaseVersion() throws IOException {
        String lastDbVersion = pref.getPrefObj().getString("lastDbVersion", "0");
        boolean dbStatus = pref.getPrefObj().getBoolean("dbInstalled"+this.dbVersion, false);
        // "0" is the default for a missing preference, meaning nothing was ever installed, so the
        // packaged file is copied. Otherwise the upgrade runs while the flag for the current
        // dbVersion is false; that flag is only read here.
        if(lastDbVersion.equals("0")) {
            onCreate();

        } else if(!dbStatus) {
            onUpgrade(lastDbVersion);
        }
        // Written on every call that ran without error, whether or not anything ran.
        pref.setStringPref("lastDbVersion", ""+this.dbVersion);
    }
 
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {
        boolean exists;
        try{
            File dbFile = new File(DB_PATH + DB_NAME);
            exists = dbFile.exists();
        }catch(SQLiteException e){
            exists = false;
        }
        return exists;
    }

	/**
     * Open the database
     */
    public void openDataBase() throws SQLException {
        //Open the database
        String path = DB_PATH + DB_NAME;
        db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    /**
     * Left empty: creation and upgrades are driven by the preference checks, not by the helper's
     * version callbacks.
     */
    @Override
    public void onCreate(SQLiteDatabase db) { }

    public void onCreate() throws IOException {
        //retrieve a reference to data base
        InputStream is = this.myContext.getResources()
                .openRawResource(R.raw.db);
        ZipInputStream myInput = new ZipInputStream(new BufferedInputStream(is));
        try {
            ZipEntry ze;

            // Every entry is written to the same path, so with several entries the last one wins.
            while ((ze = myInput.getNextEntry()) != null) {

                String outFileName = DB_PATH + DB_NAME;
                OutputStream myOutput = new FileOutputStream(outFileName);
                try {
                    byte[] buffer = new byte[1024 * 1024];
                    int length;
                    // Progress rises by one per read of up to 1 MiB; asynTask is set only by the
                    // three-argument constructor.
                    while ((length = myInput.read(buffer)) > 0) {
                        myOutput.write(buffer, 0, length);
                        //here progress
                        asynTask.doProgress(progress++);
                    }
                    myOutput.flush();
                } finally {
                    myOutput.close();
                }
            }

        } catch(Throwable e) {
            // Any failure is logged and handed on, so the caller records no version for a
            // partial copy.
            Log.e("Exceptiona", ""+e);

            e.printStackTrace();
            throw new IOException(e);
        } finally {
            myInput.close();
        }
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
    /**
     * The stored version is not consulted; the 5-to-6 script runs for any older version.
     */
    public void onUpgrade(String dbVersionPref) throws IOException {
        upgradeContentFrom5To6();
    }
    /**
     * Updates the content of the database: version 6
     */
    private void upgradeContentFrom5To6() throws IOException {
        insertSqlFromFile(this.db, R.raw.upgrade_from5_to_6);
    }
 
    /**
     * Runs Sql Queries from the sql file into the database
     * @param db -The database to run SQL statements
     * @param file -The sql file contains SQL statements
     */
    private void insertSqlFromFile(SQLiteDatabase db, int file) throws IOException {
        //Read the file raws and insert it on the database
        InputStream ina = myContext.getResources().openRawResource(file);
        DataInputStream in = new DataInputStream(ina);
        db.beginTransaction();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            // Each line goes to execSQL, which runs one statement, so the script needs one
            // complete statement per line. The script runs in one transaction: a failing line
            // stops the loop, undoes the earlier lines and is handed on to the caller.
            while ((strLine = br.readLine()) != null) {
                db.execSQL(strLine);
                Log.e("a", ""+(progress++));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            db.endTransaction();
            in.close();
        }
    }
}
