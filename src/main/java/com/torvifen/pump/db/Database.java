/*
 * Keeps the app's SQLite store for pump connections, communicators, pump systems and whitelist
 * rights, and turns stored samples into chart series. The constructor opens one writable handle
 * through OpenHelper and stores it in a static field that every method and every other instance
 * shares. Per-device samples take two steps. createDataTables makes or widens a historical and a
 * statistical table named after the device key. insertHistoricalData then writes raw rows and
 * folds them into hourly totals. The chart queries read those hourly totals by calendar slot, or
 * raw rows for one hour, and three of them set static flags that the matching getters report
 * afterwards.
 */
package com.torvifen.pump.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.torvifen.base.utils.Constant;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SecurityUtils;
import com.torvifen.d3.PerformanceDataPoint;
import com.torvifen.d3.StoredDataPoint;
import com.torvifen.data.chart.ChartEngine;
import com.torvifen.data.chart.DemoPump;
import com.torvifen.pump.messages.PumpData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Apart from the number formats, the only instance state is the context. The database handle and
 * the three chart flags are static, so constructing a second Database reopens the file and
 * replaces the handle that every caller uses.
 */
public class Database {

	/**
	 * Assigned by each constructor call and never reset to null. closeDatabase closes this one
	 * shared handle for every holder, including anyone who fetched it through getDatabase.
	 */
	public static SQLiteDatabase db;
	/**
	 * Kept only so the constructor can build the OpenHelper from it.
	 */
	private Context context;
	
	// Database version
	public static final int DATABASE_VERSION = 71;
	/**
	 * The file name handed to SQLiteOpenHelper. Together with DATABASE_VERSION it decides whether
	 * onCreate or onUpgrade runs on first open. Changing it makes the helper open a new empty file
	 * instead of upgrading the existing one.
	 */
	private final String DATABASE_NAME = "pumpscanner_db.db";
	
	// Column indices of the tables
	private enum CommConnectionsColumns {
		/**
		 * Each ordinal is the position of a column in a select * over commconnections, in the
		 * CREATE order of onCreate. queryCommunicatorStoredData reads by these positions, so this
		 * enum and the table layout must change together. The v2_comm_name column at position 36
		 * has no constant here because nothing reads it by position.
		 */
		_ID, MAC, NAME, BATTERY_STATE, SOLAR_SUPPLY, DEVICE_TEMPERATURE, NETWORK_CONNECTION, SERVER_CONNECTION, GSM_QUALITY, 
		SIM_INSERTED, CORRECT_SIM, PAIRED_DEVICES, BLUETOOTH_DEVICE_1, BLUETOOTH_DEVICE_2, BLUETOOTH_DEVICE_3, BLUETOOTH_DEVICE_4, 
		BLUETOOTH_DEVICE_5, BLUETOOTH_DEVICE_6, BLUETOOTH_DEVICE_7, BLUETOOTH_DEVICE_8, BLUETOOTH_SUCCESS_1, BLUETOOTH_SUCCESS_2, 
		BLUETOOTH_SUCCESS_3, BLUETOOTH_SUCCESS_4, BLUETOOTH_SUCCESS_5, BLUETOOTH_SUCCESS_6, BLUETOOTH_SUCCESS_7, BLUETOOTH_SUCCESS_8, 
		BLUETOOTH_TOTAL_1, BLUETOOTH_TOTAL_2, BLUETOOTH_TOTAL_3, BLUETOOTH_TOTAL_4, BLUETOOTH_TOTAL_5, BLUETOOTH_TOTAL_6, BLUETOOTH_TOTAL_7, 
		BLUETOOTH_TOTAL_8
	}
	/**
	 * Positions in a select * over a statistical table: the thirteen created columns at 0 to 12,
	 * then ENERGY at 13, which createDataTables appends by ALTER after the CREATE. Every chart
	 * query over statistical tables reads values through these ordinals.
	 */
	private enum StatisticalDataColumns {
		_ID, YEAR, MONTH, DAY, HOUR, OUTPUT, RUN_TIME, NUMBER_STARTS, NUMBER_TANKFULL, NUMBER_WELLDRY, 
		NUMBER_LVD, NUMBER_TEMPOVERLOAD, NUMBER_CURRENTOVERLOAD, ENERGY
	}
	/**
	 * Positions in a select * over whitelist: _id at 0, the device id at 1, then the twelve right
	 * bytes at 2 through 13, as laid out in onCreate. queryWhiteListRights copies the right bytes
	 * by these ordinals.
	 */
	private enum WhiteListColumns {
		_ID, DEVICE_ID, RIGHTBYTE1, RIGHTBYTE2, RIGHTBYTE3, RIGHTBYTE4, RIGHTBYTE5, RIGHTBYTE6, RIGHTBYTE7,
		RIGHTBYTE8, RIGHTBYTE9, RIGHTBYTE10, RIGHTBYTE11, RIGHTBYTE12
	}
	
	// number formats for rounding output values
	private DecimalFormat twoDecimal = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
	/**
	 * All four formats use US symbols, so their text always has a '.' decimal separator and no
	 * grouping. Double.parseDouble needs that when the rounding steps turn the formatted text back
	 * into a number.
	 */
	private DecimalFormat oneDecimal = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
	/**
	 * '###' drops the fraction: 1234.6 becomes 1235. With DecimalFormat's default half-even
	 * rounding, 1234.5 becomes 1234.
	 */
	private DecimalFormat noDecimal = new DecimalFormat("###", new DecimalFormatSymbols(Locale.US));
	/**
	 * '#.###' keeps up to three decimals and drops trailing zeros. For example, 12345.6789 becomes
	 * 12345.679 and 12000.5 stays 12000.5.
	 */
	private DecimalFormat bigNumber = new DecimalFormat ("#.###", new DecimalFormatSymbols(Locale.US));
	// Check at least one datum available
	private static boolean dataOfYear;	
	/**
	 * These flags are static, so each describes the most recent run of its query on any instance.
	 * queryYearArray, queryMonthArray and queryDayArray reset them at the start; read them through
	 * the getters only after that query has returned.
	 */
	private static boolean dataOfMonth;
	private static boolean dataOfDay;
	
	/**
	 * An inner, non-static class, so its constructor can read DATABASE_NAME, which is an instance
	 * field of the enclosing Database.
	 */
	public class OpenHelper extends SQLiteOpenHelper {
        
		/**
		 * A null factory gives the helper's default cursors. The name and version decide whether
		 * onCreate or onUpgrade runs when getWritableDatabase first opens the file.
		 */
		OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        
        /**
         * Creates the four fixed tables with all their current columns. Every statement uses IF
         * NOT EXISTS, so onUpgrade can call this again to add tables an older file lacks without
         * touching the ones already there. The per-device historical and statistical tables are
         * not made here; createDataTables builds them when needed.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        	
        	// Create WhiteList to store pairable devices
        	db.execSQL("CREATE TABLE IF NOT EXISTS "+ WhiteList.TABLE_NAME +
        			"(" +
        				WhiteList._ID + " INTEGER PRIMARY KEY, " +
        				WhiteList.DEVICE_ID + " INTEGER, " +		
        				WhiteList.RIGHTBYTE1 + " INTEGER, " + 
        				WhiteList.RIGHTBYTE2 + " INTEGER, " + 
        				WhiteList.RIGHTBYTE3 + " INTEGER, " + 
        				WhiteList.RIGHTBYTE4 + " INTEGER, " + 
        				WhiteList.RIGHTBYTE5 + " INTEGER, " + 
        				WhiteList.RIGHTBYTE6 + " INTEGER, " + 
        				WhiteList.RIGHTBYTE7 + " INTEGER, " + 
        				WhiteList.RIGHTBYTE8 + " INTEGER, " + 
        				WhiteList.RIGHTBYTE9 + " INTEGER, " + 
        				WhiteList.RIGHTBYTE10 + " INTEGER, " + 
        				WhiteList.RIGHTBYTE11 + " INTEGER, " + 
        				WhiteList.RIGHTBYTE12 + " INTEGER" +		
        			")"
			);
        	
        	// Create tables to store current status of all connected smart communicators
        	db.execSQL("CREATE TABLE IF NOT EXISTS commconnections" +
						"(" + 
        					CommConnections._ID + " INTEGER PRIMARY KEY, " +                  // 0: id
				        	CommConnections.MAC + " TEXT, " +                                 // 1: mac
				        	CommConnections.NAME + " TEXT, " + 			                      // 2: name
				        	CommConnections.BATTERY_STATE + " INTEGER, " +                    // 3: battery state
				        	CommConnections.SOLAR_SUPPLY + " DOUBLE, " +                      // 4: solar supply
				        	CommConnections.DEVICE_TEMPERATURE + " INTEGER, " +               // 5: device temperature
				        	CommConnections.NETWORK_CONNECTION + " INTEGER, " +               // 6: network connection
				        	CommConnections.SERVER_CONNECTION + " INTEGER, " +                // 7: server connection
				        	CommConnections.GSM_QUALITY + " INTEGER, " +                      // 8: gsm quality
				        	CommConnections.SIM_INSERTED + " INTEGER, " +                     // 9: sim inserted
				        	CommConnections.CORRECT_SIM + " INTEGER, " +                      // 10: correct sim
				        	CommConnections.PAIRED_DEVICES + " INTEGER, " +                   // 11: paired devices
				        	CommConnections.BLUETOOTH_DEVICE_1 + " TEXT, " +                  // 12: bluetooth device 1
				        	CommConnections.BLUETOOTH_DEVICE_2 + " TEXT, " +                  // 13: bluetooth device 2
				        	CommConnections.BLUETOOTH_DEVICE_3 + " TEXT, " +                  // 14: bluetooth device 3
				        	CommConnections.BLUETOOTH_DEVICE_4 + " TEXT, " +                  // 15: bluetooth device 4
				        	CommConnections.BLUETOOTH_DEVICE_5 + " TEXT, " +                  // 16: bluetooth device 5
				        	CommConnections.BLUETOOTH_DEVICE_6 + " TEXT, " +                  // 17: bluetooth device 6
				        	CommConnections.BLUETOOTH_DEVICE_7 + " TEXT, " +                  // 18: bluetooth device 7
				        	CommConnections.BLUETOOTH_DEVICE_8 + " TEXT, " +                  // 19: bluetooth device 8
				        	CommConnections.BLUETOOTH_SUCCESS_1 + " INTEGER, " +              // 20: bluetooth success 1
				        	CommConnections.BLUETOOTH_SUCCESS_2 + " INTEGER, " +              // 21: bluetooth success 2
				        	CommConnections.BLUETOOTH_SUCCESS_3 + " INTEGER, " +              // 22: bluetooth success 3
				        	CommConnections.BLUETOOTH_SUCCESS_4 + " INTEGER, " +              // 23: bluetooth success 4
				        	CommConnections.BLUETOOTH_SUCCESS_5 + " INTEGER, " +              // 24: bluetooth success 5
				        	CommConnections.BLUETOOTH_SUCCESS_6 + " INTEGER, " +              // 25: bluetooth success 6
				        	CommConnections.BLUETOOTH_SUCCESS_7 + " INTEGER, " +              // 26: bluetooth success 7
				        	CommConnections.BLUETOOTH_SUCCESS_8 + " INTEGER, " +              // 27: bluetooth success 8
				        	CommConnections.BLUETOOTH_TOTAL_1 + " INTEGER, " +                // 28: bluetooth total 1
				        	CommConnections.BLUETOOTH_TOTAL_2 + " INTEGER, " +                // 29: bluetooth total 2
				        	CommConnections.BLUETOOTH_TOTAL_3 + " INTEGER, " +                // 30: bluetooth total 3
				    		CommConnections.BLUETOOTH_TOTAL_4 + " INTEGER, " +                // 31: bluetooth total 4
				        	CommConnections.BLUETOOTH_TOTAL_5 + " INTEGER, " +                // 32: bluetooth total 5
				        	CommConnections.BLUETOOTH_TOTAL_6 + " INTEGER, " +                // 33: bluetooth total 6
				        	CommConnections.BLUETOOTH_TOTAL_7 + " INTEGER, " +                // 34: bluetooth total 7
				        	CommConnections.BLUETOOTH_TOTAL_8 + " INTEGER, " +                // 35: bluetooth total 8
				        	CommConnections.V2_COMM_NAME + " TEXT" +                          // 36: V2 user friendly comm name 
				        ")"	);
        	
        	// Data base for pump storage systems
        	db.execSQL("CREATE TABLE IF NOT EXISTS "+ PumpSystems.TABLE_NAME +
        			"(" +
        				PumpSystems._ID + " INTEGER PRIMARY KEY, " +
        				PumpSystems.SYSTEM_ID + " TEXT, " +
        				PumpSystems.SYSTEM_NAME + " TEXT, " +
        				PumpSystems.SYSTEM_CONTENT + " MEDIUMTEXT" +
        			")"
			);
        	
        	// create database for V2
        	db.execSQL("CREATE TABLE IF NOT EXISTS "+ ConnectionsV2.TABLE_NAME +
            		"(" +
            	 		ConnectionsV2._ID + " INTEGER PRIMARY KEY, " +                             	        // 0
            	 		ConnectionsV2.DEVICE_CLASS + " TEXT, " +                                               // 1
                    	ConnectionsV2.V2_PUMP_ID + " INTEGER, " +                                              // 2
                    	ConnectionsV2.V2_PUMP_NO + " INTEGER, " +                                              // 3
                    	ConnectionsV2.V2_PUMP_NAME + " TEXT, " +                                               // 4
                    	ConnectionsV2.V2_BT_MAC_ADDRESS + " TEXT, " +                                          // 5
                    	ConnectionsV2.V2_PROTOCOL_GENERATION + " TEXT, " +                                     // 6
                    	ConnectionsV2.V2_DM_HARDWARE_VERSION + " TEXT, " +                                     // 7
                    	ConnectionsV2.V2_DM_SOFTWARE_VERSION + " TEXT, " +                                     // 8
                    	ConnectionsV2.V2_APPENDED_PUMP_TYPE + " INTEGER, " +                                   // 9
                        ConnectionsV2.V2_PUMP_HARDWARE_VERSION + " TEXT, " +                                   // 10
                        ConnectionsV2.V2_PUMP_SOFTWARE_VERSION + " TEXT, " +                                   // 11
                        ConnectionsV2.V2_SMART_PSU_HARDWARE_VERSION + " TEXT, " +                              // 12
                        ConnectionsV2.V2_SMART_PSU_SOFTWARE_VERSION + " TEXT, " +                              // 13
                        ConnectionsV2.V2_MOTOR_TYPE + " INTEGER, " +                                           // 14
                        ConnectionsV2.V2_TDH_VALUE + " DOUBLE, " +                                             // 15
                        ConnectionsV2.V2_CABLE_LENGTH_VALUE + " INTEGER, " +                                   // 16
                        ConnectionsV2.V2_CABLE_SIZE_VALUE + " INTEGER, " +                                     // 17
                        ConnectionsV2.V2_SAMPLE_RATE_VALUE + " INTEGER, " +                                    // 18
                        ConnectionsV2.V2_SPEED_LIMIT_FLAG + " INTEGER, " +                                     // 19
                        ConnectionsV2.V2_SPEED_LIMIT_VALUE + " DOUBLE, " +                                     // 20
                        ConnectionsV2.V2_PUMP_OFF_FLAG + " INTEGER, " +                                        // 21
                        ConnectionsV2.V2_BATTERY_MODE_FLAG + " INTEGER, " +                                    // 22
                        ConnectionsV2.V2_TANKFULL_DELAY_FLAG + " INTEGER, " +                                  // 23
                        ConnectionsV2.V2_COUNTDOWN_TIMER_FLAG + " INTEGER, " +                                 // 24
                        ConnectionsV2.V2_CLOCK_TIMER_FLAG + " INTEGER, " +                                     // 25
                        ConnectionsV2.V2_TIMER_ON_VALUE + " INTEGER, " +                                       // 26
                        ConnectionsV2.V2_TIMER_OFF_VALUE + " INTEGER, " +                                      // 27
                        ConnectionsV2.V2_SUNSWITCH_FLAG + " INTEGER, " +                                       // 28
                        ConnectionsV2.V2_SUNSWITCH_LIMIT_VALUE1 + " INTEGER, " +                               // 29
                        ConnectionsV2.V2_SUNSWITCH_LIMIT_VALUE2 + " INTEGER, " +                               // 30
                        ConnectionsV2.V2_SMART_PSU_PERMANENTLY_ON_FLAG + " INTEGER, " +                        // 31
                        ConnectionsV2.V2_SMART_PSU_SUN_CONTROL_FLAG + " INTEGER, " +                           // 32
                        ConnectionsV2.V2_SMART_PSU_TIMER_CONTROL_FLAG + " INTEGER, " +                         // 33
                        ConnectionsV2.V2_SMART_PSU_RUNNING_VALUE + " INTEGER, " +                              // 34
                        ConnectionsV2.V2_SMART_PSU_STOP_VALUE + " INTEGER, " +                                 // 35
                        ConnectionsV2.V2_FLOW_METER_FLAG + " INTEGER, " +                                      // 36
                        ConnectionsV2.V2_FLOW_METER_SWAP_UNIT_FLAG + " INTEGER, " +                            // 37
                        ConnectionsV2.V2_FLOW_METER_RANGE + " DOUBLE, " +                                      // 38
                        ConnectionsV2.V2_PRESSURE_SENSOR_FLAG + " INTEGER, " +                                 // 39
                        ConnectionsV2.V2_PRESSURE_TDH_OVERRIDE_FLAG + " INTEGER, " +                           // 40
                        ConnectionsV2.V2_PRESSURE_TDH_OVERRIDE_FLAG2 + " INTEGER, " +                          // 41
                        ConnectionsV2.V2_PRESSURE_WLM_FLAG + " INTEGER, " +                                    // 42
                        ConnectionsV2.V2_PRESSURE_WLM_FLAG2 + " INTEGER, " +                                   // 43
                        ConnectionsV2.V2_PRESSURE_INPUT_CONTROL_FLAG + " INTEGER, " +                          // 44
                        ConnectionsV2.V2_PRESSURE_SWITCH_CONTROL_FLAG + " INTEGER, " +                         // 45
                        ConnectionsV2.V2_PRESSURE_INPUT_CONTROL_VALUE1 + " DOUBLE, " +                         // 46
                        ConnectionsV2.V2_PRESSURE_INPUT_CONTROL_VALUE2 + " DOUBLE, " +                         // 47
                        ConnectionsV2.V2_DM_ANALOG_INPUT1_RANGE + " DOUBLE, " +                                // 48
                        ConnectionsV2.V2_DM_ANALOG_INPUT1_OFFSET + " DOUBLE, " +                               // 49
                        ConnectionsV2.V2_TIMESTAMP_0 + " INTEGER, " +                                          // 50
                        ConnectionsV2.V2_TIMESTAMP_1 + " INTEGER, " +                                          // 51
                        ConnectionsV2.V2_TIMESTAMP_2 + " INTEGER, " +                                          // 52
                        ConnectionsV2.V2_TIMESTAMP_3 + " INTEGER, " +                                          // 53
                        ConnectionsV2.V2_CONTROLLER_TYPE + " INTEGER, " +                                      // 54
                        ConnectionsV2.V2_DM_ANALOG_INPUT2_RANGE + " DOUBLE, " +                                // 55
                        ConnectionsV2.V2_DM_ANALOG_INPUT2_OFFSET + " DOUBLE, " +                               // 56
                        ConnectionsV2.V2_PRESSURE_SENSOR2_FLAG + " INTEGER, " +                                // 57
                        ConnectionsV2.V2_SMART_PSU_SPEED_LIMIT_FLAG + " INTEGER, " +  	                       // 58
                        ConnectionsV2.V2_SMART_PSU_SPEED_LIMIT_VALUE + " DOUBLE, " +  	                       // 59
                        ConnectionsV2.V2_CONSTANT_SETTING + " INTEGER, " +        	                           // 60
                        ConnectionsV2.V2_SET_POINT_VALUE + " DOUBLE, " +          	                           // 61
                        ConnectionsV2.V2_STOP_VALUE + " DOUBLE, " +               	                           // 62
                        ConnectionsV2.V2_PID_KP_VALUE + " FLOAT, " +              	                           // 63
                        ConnectionsV2.V2_PID_KI_VALUE + " FLOAT, " +	          	                           // 64
                        ConnectionsV2.V2_AMOUNT_SETTING + " INTEGER, " + 	    	                           // 65
                        ConnectionsV2.V2_AMOUNT_VALUE + " DOUBLE, " + 	        	                           // 66
                        ConnectionsV2.V2_SMART_PSU_SMARTSTART_FLAG + " INTEGER, " +                           // 67
                        ConnectionsV2.V2_SMART_PSU_SMARTSTART_VALUE + " INTEGER, " +                           // 68
                        ConnectionsV2.V2_MIN_SPEED_CHECK_FLAG + " INTEGER, " +                                 // 69
                        ConnectionsV2.V2_CURRENT_LIMIT_FLAG + " INTEGER, " +                                   // 70
                        ConnectionsV2.V2_BATTERY_MODE_HIGH_RUN_FLAG + " INTEGER, " +                           // 71
                        ConnectionsV2.V2_STOP_FALSE_FLOW_PREVENTION + " INTEGER, " +                           // 72
                        ConnectionsV2.V2_CREDIT_MODE_FLAG + " INTEGER, " +                                     // 73
                        ConnectionsV2.V2_CURRENT_LIMIT_VALUE + " DOUBLE, " +                                   // 74
                        ConnectionsV2.V2_MIN_SPEED_VALUE + " DOUBLE, " +                                       // 75
                        ConnectionsV2.V2_MIN_SPEED_WAITING_TIME + " DOUBLE, " +                                // 76
                        ConnectionsV2.V2_POWER_LIMIT_FLAG + " INTEGER, " +                                     // 77
                        ConnectionsV2.V2_POWER_LIMIT_VALUE + " DOUBLE, " +                                     // 78
                        ConnectionsV2.V2_PRESSURE_CONTROL_SOURCE + " INTEGER, " +                              // 79
                        ConnectionsV2.V2_CONSTANT_VALUE_SOURCE + " INTEGER, " +                                // 80
                        ConnectionsV2.V2_DAILY_AMOUNT_SOURCE + " INTEGER, " +                                  // 81
                        ConnectionsV2.V2_CREDIT_MODE_SOURCE + " INTEGER, " +                                   // 82
                        ConnectionsV2.V2_BINARY_OUPUT_SETTINGS + " INTEGER, " +                                // 83
                        ConnectionsV2.V2_AMOUNT_RESET_TIME + " INTEGER, " +                                    // 84
                        ConnectionsV2.V2_SUNSENSOR_MODIFIER_VALUE + " INTEGER, " +                              // 85
                        ConnectionsV2.V2_SUNSENSOR_SERIAL_NO + " INTEGER, " +                                  // 86
                        ConnectionsV2.V2_ATMOSPHERIC_POSSIBLE + " INTEGER, " +                                 // 87
                        ConnectionsV2.V2_ATMOSPHERIC_INPUT_1_FLAG + " INTEGER, " +                             // 88
                        ConnectionsV2.V2_ATMOSPHERIC_INPUT_2_FLAG + " INTEGER, " +                             // 89
                        ConnectionsV2.V2_DM_ANALOG_INPUT1_FACTOR + " DOUBLE, " +                               // 90
                        ConnectionsV2.V2_DM_ANALOG_INPUT2_FACTOR + " DOUBLE, " +                               // 91
                        ConnectionsV2.V2_PRESSURE_CONTROL_DELAY + " INTEGER, " +                               // 92
                        ConnectionsV2.V2_SUNSWITCH_SETTINGS + " INTEGER, " +                                   // 93
                        ConnectionsV2.V2_CONSTANT_MAX_STOP_VALUE + " DOUBLE, " +                               // 94
                        ConnectionsV2.V2_CONSTANT_MIN_ACCEPT_TIME + " INTEGER, " +                             // 95
                        ConnectionsV2.V2_CONSTANT_MAX_ACCEPT_TIME + " INTEGER, " +                             // 96
                        ConnectionsV2.V2_CONSTANT_EVO_SETTINGS + " INTEGER, " +                                // 97
                        ConnectionsV2.V2_CONSTANT_MIN_RESTART_SETTINGS + " INTEGER, " +                        // 98
                        ConnectionsV2.V2_CONSTANT_MAX_RESTART_SETTINGS + " INTEGER, " +                        // 99
                        ConnectionsV2.V2_CONSTANT_MIN_RESTART_VALUE + " INTEGER, " +                           // 100
                        ConnectionsV2.V2_CONSTANT_MAX_RESTART_VALUE + " INTEGER, " +                           // 101
                        ConnectionsV2.V2_PRESSURE_INPUT_CONTROL_2_FLAG + " INTEGER, " +                        // 102
                        ConnectionsV2.V2_PRESSURE_SWITCH_CONTROL_2_FLAG + " INTEGER, " +                       // 103
                        ConnectionsV2.V2_PRESSURE_INPUT_CONTROL_2_VALUE1 + " DOUBLE, " +                       // 104
                        ConnectionsV2.V2_PRESSURE_INPUT_CONTROL_2_VALUE2 + " DOUBLE, " +                       // 105
                        ConnectionsV2.V2_PRESSURE_CONTROL_2_DELAY + " INTEGER, " +                             // 106
                        ConnectionsV2.V2_ACTIVATE_UART_FLAG + " INTEGER, " +                                   // 107
                        ConnectionsV2.V2_SPEED_POTI_1_FLAG + " INTEGER, " +                                   // 108
                        ConnectionsV2.V2_SPEED_POTI_2_FLAG + " INTEGER, " +                                   // 109
                        ConnectionsV2.V2_SURFACE_PUMP_FLAG + " INTEGER, " +                                   // 110
                        ConnectionsV2.V2_LEASING_MODE_ENABLED + " INTEGER, " +                                // 111
                        ConnectionsV2.V2_LEASING_MODE_VALUE + " INTEGER" +                                    // 112
                    ")"
        	);
        }
		
		/**
		 * Brings an older file up to date by adding missing columns to commconnections and
		 * connectionsV2, then calls onCreate to add missing tables. Each table is inspected
		 * through the column names of a select *. Every column gets its own try, so a failing
		 * ALTER only logs and the others still run. To add a column: add it to the CREATE in
		 * onCreate for new installs, add a check here for existing files, and raise
		 * DATABASE_VERSION so this method runs at all.
		 */
		@Override
        public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) {
        	
			// If commconnections does not exist, the query throws SQLiteException and the outer
			// catch logs it. The table is then created whole by the onCreate call at the end.
			try {
				// check if latest column is existing already
				Cursor c = db.query("commconnections", null, null, null, null, null, null);		
				// The names are read once, before any ALTER, so the check below sees the table as
				// it was when the upgrade started.
				String[] columnNames = c.getColumnNames();
				try {
					// The test is a substring search over the printed array, e.g. "[_id, mac,
					// name, ...]". A name therefore counts as present if it appears anywhere
					// inside an existing column name.
					if (!Arrays.toString(columnNames).contains(CommConnections.V2_COMM_NAME))
				    {
						// ALTER TABLE ADD appends the column at the end and leaves it NULL in
						// existing rows. v2_comm_name is also the last column in onCreate, so old
						// and new files end with the same commconnections layout.
						db.execSQL("ALTER TABLE commconnections ADD "+CommConnections.V2_COMM_NAME+" TEXT ");
				        Log.i("new column"," comm user friendly name is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," comm user friendly name already exists"); }
				// The cursor served only to supply column names and is closed once the checks are
				// done.
				c.close();
			} 
			catch (SQLiteException e) {
	    	    Log.e("Database", "Exception: "+e.getMessage(), e); 
			}	
			
			// connectionsV2 gets the same treatment. A missing table makes the query throw, which
			// skips every ALTER below, and the final onCreate call then creates it with all
			// columns.
			try {
				// check if latest column is existing already
				Cursor c = db.query(ConnectionsV2.TABLE_NAME, null, null, null, null, null, null);		
				// One snapshot of names serves every check below. A column added earlier in this
				// same call is not in it.
				String[] columnNames = c.getColumnNames();
				try {
					// Columns are appended in the order of these checks, so on an upgraded file
					// the column order can differ from the onCreate layout. For example,
					// pressureTDHOverrideFlag2 sits at position 41 in onCreate, but on a file that
					// lacked it, it lands after smartPSUSmartStartValue. Anything that read this
					// table by position would see different indices on the two kinds of file.
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_CONTROLLER_TYPE))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_CONTROLLER_TYPE+" INTEGER ");
				        Log.i("new column"," controller type is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," controller type already exists"); }
				try {
					// Every block below follows one pattern: test the snapshot, ALTER when the
					// column is missing, log. The declared type is meant to match the column's
					// entry in onCreate, so created and upgraded files store values with the same
					// affinity; DMAnalogInput2Range is DOUBLE in both.
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_DM_ANALOG_INPUT2_RANGE))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_DM_ANALOG_INPUT2_RANGE+" DOUBLE ");
				        Log.i("new column"," DMAnalogInput2Range is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," DMAnalogInput2Range already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_DM_ANALOG_INPUT2_OFFSET))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_DM_ANALOG_INPUT2_OFFSET+" DOUBLE ");
				        Log.i("new column"," DMAnalogInput2Offset is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," DMAnalogInput2Offset already exists"); }
				try {
					// Nothing cross-checks the type written here against onCreate; the two lists
					// are kept in step by hand. pressureSensor2Flag is INTEGER in both.
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_PRESSURE_SENSOR2_FLAG))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_PRESSURE_SENSOR2_FLAG+" INTEGER ");
				        Log.i("new column"," pressureSensor2Flag is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," pressureSensor2Flag already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_SMART_PSU_SPEED_LIMIT_FLAG))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_SMART_PSU_SPEED_LIMIT_FLAG+" INTEGER ");
				        Log.i("new column"," smartPSUSpeedLimitFlag is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," smartPSUSpeedLimitFlag already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_SMART_PSU_SPEED_LIMIT_VALUE))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_SMART_PSU_SPEED_LIMIT_VALUE+" DOUBLE ");
				        Log.i("new column"," smartPSUSpeedLimitValue is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," smartPSUSpeedLimitValue already exists"); }
				// createDemoPumps writes constantSetting as an ordinal of
				// Global.constantValueSettings. Reordering that enum would change the meaning of
				// values already stored in this column.
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_CONSTANT_SETTING))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_CONSTANT_SETTING+" INTEGER ");
				        Log.i("new column"," constantSetting is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," constantSetting already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_SET_POINT_VALUE))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_SET_POINT_VALUE+" DOUBLE ");
				        Log.i("new column"," setPointValue is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," setPointValue already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_STOP_VALUE))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_STOP_VALUE+" DOUBLE ");
				        Log.i("new column"," stopValue is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," stopValue already exists"); }
				try {
					// SQLite gives any declared type containing FLOA or DOUB the REAL affinity.
					// The FLOAT kp and ki columns therefore store the same kind of number as the
					// DOUBLE columns.
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_PID_KP_VALUE))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_PID_KP_VALUE+" FLOAT ");
				        Log.i("new column"," pidKpValue is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," pidKpValue already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_PID_KI_VALUE))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_PID_KI_VALUE+" FLOAT ");
				        Log.i("new column"," pidKiValue is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," pidKiValue already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_AMOUNT_SETTING))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_AMOUNT_SETTING+" INTEGER ");
				        Log.i("new column"," amountSetting is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," amountSetting already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_AMOUNT_VALUE))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_AMOUNT_VALUE+" DOUBLE ");
				        Log.i("new column"," amountValue is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," amountValue already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_SMART_PSU_SMARTSTART_FLAG))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_SMART_PSU_SMARTSTART_FLAG+" INTEGER ");
				        Log.i("new column"," smartPSUSmartStartFlag is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," smartPSUSmartStartFlag already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_SMART_PSU_SMARTSTART_VALUE))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_SMART_PSU_SMARTSTART_VALUE+" INTEGER ");
				        Log.i("new column"," smartPSUSmartStartValue is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," smartPSUSmartStartValue already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_PRESSURE_TDH_OVERRIDE_FLAG2))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_PRESSURE_TDH_OVERRIDE_FLAG2+" INTEGER ");
				        Log.i("new column"," pressureTDHOverrideFlag2 is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," pressureTDHOverrideFlag2 already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_PRESSURE_WLM_FLAG2))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_PRESSURE_WLM_FLAG2+" INTEGER ");
				        Log.i("new column"," pressureWLMFlag2 is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," pressureWLMFlag2 already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_MIN_SPEED_CHECK_FLAG))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_MIN_SPEED_CHECK_FLAG+" INTEGER ");
				        Log.i("new column"," minSpeedCheck is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," minSpeedCheck already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_CURRENT_LIMIT_FLAG))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_CURRENT_LIMIT_FLAG+" INTEGER ");
				        Log.i("new column"," currentLimit is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," currentLimit already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_BATTERY_MODE_HIGH_RUN_FLAG))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_BATTERY_MODE_HIGH_RUN_FLAG+" INTEGER ");
				        Log.i("new column"," batteryModeHighRun is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," batteryModeHighRun already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_STOP_FALSE_FLOW_PREVENTION))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_STOP_FALSE_FLOW_PREVENTION+" INTEGER ");
				        Log.i("new column"," stopFalseFlowPrevention is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," stopFalseFlowPrevention already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_CREDIT_MODE_FLAG))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_CREDIT_MODE_FLAG+" INTEGER ");
				        Log.i("new column"," creditMode is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," creditMode already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_CURRENT_LIMIT_VALUE))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_CURRENT_LIMIT_VALUE+" DOUBLE ");
				        Log.i("new column"," currentLimitValue is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," currentLimitValue already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_MIN_SPEED_VALUE))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_MIN_SPEED_VALUE+" DOUBLE ");
				        Log.i("new column"," minSpeedValue is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," minSpeedValue already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_MIN_SPEED_WAITING_TIME))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_MIN_SPEED_WAITING_TIME+" DOUBLE ");
				        Log.i("new column"," minSpeedWaitingTime is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," minSpeedWaitingTime already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_POWER_LIMIT_FLAG))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_POWER_LIMIT_FLAG+" INTEGER ");
				        Log.i("new column"," powerLimit is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," powerLimit already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_POWER_LIMIT_VALUE))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_POWER_LIMIT_VALUE+" DOUBLE ");
				        Log.i("new column"," powerLimitValue is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," powerLimitValue already exists"); }
				// The source columns hold ordinals of Global.source; createDemoPumps stores
				// INPUT_2 and NO_SOURCE that way. The order of that enum is therefore part of the
				// stored format.
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_PRESSURE_CONTROL_SOURCE))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_PRESSURE_CONTROL_SOURCE+" INTEGER ");
				        Log.i("new column"," pressureControlSource is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," pressureControlSource already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_CONSTANT_VALUE_SOURCE))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_CONSTANT_VALUE_SOURCE+" INTEGER ");
				        Log.i("new column"," constantValueSource is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," constantValueSource already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_DAILY_AMOUNT_SOURCE))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_DAILY_AMOUNT_SOURCE+" INTEGER ");
				        Log.i("new column"," dailyAmountSource is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," dailyAmountSource already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_CREDIT_MODE_SOURCE))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_CREDIT_MODE_SOURCE+" INTEGER ");
				        Log.i("new column"," creditModeSource is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," creditModeSource already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_BINARY_OUPUT_SETTINGS))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_BINARY_OUPUT_SETTINGS+" INTEGER ");
				        Log.i("new column"," binaryOutputSettings is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," binaryOutputSettings already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_AMOUNT_RESET_TIME))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_AMOUNT_RESET_TIME+" INTEGER ");
				        Log.i("new column"," amountResetTime is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," amountResetTime already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_SUNSENSOR_MODIFIER_VALUE))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_SUNSENSOR_MODIFIER_VALUE+" INTEGER ");
				        Log.i("new column"," sunsensorModifierValue is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," sunsensorModifierValue already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_SUNSENSOR_SERIAL_NO))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_SUNSENSOR_SERIAL_NO+" INTEGER ");
				        Log.i("new column"," sunsensorSerialNo is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," sunsensorSerialNo already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_ATMOSPHERIC_POSSIBLE))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_ATMOSPHERIC_POSSIBLE+" INTEGER ");
				        Log.i("new column"," atmosphericPossible is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," atmosphericPossible already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_ATMOSPHERIC_INPUT_1_FLAG))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_ATMOSPHERIC_INPUT_1_FLAG+" INTEGER ");
				        Log.i("new column"," atmosphericInput1 is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," atmosphericInput1 already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_ATMOSPHERIC_INPUT_2_FLAG))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_ATMOSPHERIC_INPUT_2_FLAG+" INTEGER ");
				        Log.i("new column"," atmosphericInput2 is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," atmosphericInput2 already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_DM_ANALOG_INPUT1_FACTOR))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_DM_ANALOG_INPUT1_FACTOR+" DOUBLE ");
				        Log.i("new column"," DMAnalogInput1Factor is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," DMAnalogInput1Factor already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_DM_ANALOG_INPUT2_FACTOR))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_DM_ANALOG_INPUT2_FACTOR+" DOUBLE ");
				        Log.i("new column"," DMAnalogInput2Factor is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," DMAnalogInput2Factor already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_PRESSURE_CONTROL_DELAY))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_PRESSURE_CONTROL_DELAY+" INTEGER ");
				        Log.i("new column"," pressureControlDelay is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," pressureControlDelay already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_SUNSWITCH_SETTINGS))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_SUNSWITCH_SETTINGS+" INTEGER ");
				        Log.i("new column"," sunswitchSettings is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," sunswitchSettings already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_CONSTANT_MAX_STOP_VALUE))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_CONSTANT_MAX_STOP_VALUE+" DOUBLE ");
				        Log.i("new column"," constantMaxStopValue is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," constantMaxStopValue already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_CONSTANT_MIN_ACCEPT_TIME))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_CONSTANT_MIN_ACCEPT_TIME+" INTEGER ");
				        Log.i("new column"," constantMinAcceptTime is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," constantMinAcceptTime already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_CONSTANT_MAX_ACCEPT_TIME))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_CONSTANT_MAX_ACCEPT_TIME+" INTEGER ");
				        Log.i("new column"," constantMaxAcceptTime is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," constantMaxAcceptTime already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_CONSTANT_EVO_SETTINGS))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_CONSTANT_EVO_SETTINGS+" INTEGER ");
				        Log.i("new column"," constantEvoSettings is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," constantEvoSettings already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_CONSTANT_MIN_RESTART_SETTINGS))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_CONSTANT_MIN_RESTART_SETTINGS+" INTEGER ");
				        Log.i("new column"," constantMinRestartSettings is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," constantMinRestartSettings already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_CONSTANT_MAX_RESTART_SETTINGS))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_CONSTANT_MAX_RESTART_SETTINGS+" INTEGER ");
				        Log.i("new column"," constantMaxRestartSettings is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," constantMaxRestartSettings already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_CONSTANT_MIN_RESTART_VALUE))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_CONSTANT_MIN_RESTART_VALUE+" INTEGER ");
				        Log.i("new column"," constantMinRestartValue is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," constantMinRestartValue already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_CONSTANT_MAX_RESTART_VALUE))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_CONSTANT_MAX_RESTART_VALUE+" INTEGER ");
				        Log.i("new column"," constantMaxRestartValue is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," constantMaxRestartValue already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_PRESSURE_INPUT_CONTROL_2_FLAG))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_PRESSURE_INPUT_CONTROL_2_FLAG+" INTEGER ");
				        Log.i("new column"," pressureInputControl2Flag is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," pressureInputControl2Flag already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_PRESSURE_SWITCH_CONTROL_2_FLAG))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_PRESSURE_SWITCH_CONTROL_2_FLAG+" INTEGER ");
				        Log.i("new column"," pressureSwitchControl2Flag is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," pressureSwitchControl2Flag already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_PRESSURE_INPUT_CONTROL_2_VALUE1))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_PRESSURE_INPUT_CONTROL_2_VALUE1+" DOUBLE ");
				        Log.i("new column"," pressureInputControl2Value1 is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," pressureInputControl2Value1 already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_PRESSURE_INPUT_CONTROL_2_VALUE2))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_PRESSURE_INPUT_CONTROL_2_VALUE2+" DOUBLE ");
				        Log.i("new column"," pressureInputControl2Value2 is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," pressureInputControl2Value2 already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_PRESSURE_CONTROL_2_DELAY))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_PRESSURE_CONTROL_2_DELAY+" DOUBLE ");
				        Log.i("new column"," pressureControl2Delay is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," pressureControl2Delay already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_ACTIVATE_UART_FLAG))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_ACTIVATE_UART_FLAG+" IINTEGER ");
				        Log.i("new column"," activateUartFlag is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," activateUartFlag already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_SPEED_POTI_1_FLAG))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_SPEED_POTI_1_FLAG+" IINTEGER ");
				        Log.i("new column"," speedPoti1Flag is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," speedPoti1Flag already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_SPEED_POTI_2_FLAG))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_SPEED_POTI_2_FLAG+" IINTEGER ");
				        Log.i("new column"," speedPoti2Flag is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," speedPoti2Flag already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_SURFACE_PUMP_FLAG))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_SURFACE_PUMP_FLAG+" IINTEGER ");
				        Log.i("new column"," surfacePumpFlag is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," surfacePumpFlag already exists"); }
				// The last two checks cover the last two columns of the onCreate list. A file that
				// lacked only these two ends with the same layout as a fresh one.
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_LEASING_MODE_ENABLED))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_LEASING_MODE_ENABLED+" INTEGER ");
				        Log.i("new column"," leasingModeEnabled is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," leasingModeEnabled already exists"); }
				try {
					if (!Arrays.toString(columnNames).contains(ConnectionsV2.V2_LEASING_MODE_VALUE))
				    {
						db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD "+ConnectionsV2.V2_LEASING_MODE_VALUE+" INTEGER ");
				        Log.i("new column"," leasingModeValue is created");
				    }
				} 
				catch (Exception e) { Log.i("new column"," leasingModeValue already exists"); }
				// The cursor stays open until every check has run. The names array was read from
				// it at the start and is not read again.
				c.close();
			} 
			catch (SQLiteException e) {
	    	    Log.e("Database", "Exception: "+e.getMessage(), e); 
			}	
			
        	// Runs after the column work so that any table an old file never had is created with
        	// its complete current layout. Tables that already exist stay as they are, because
        	// each CREATE uses IF NOT EXISTS.
        	onCreate(db);
		}
	}
	
	/**
	 * Opens the database file and stores the handle in the static db, replacing any handle an
	 * earlier instance stored there.
	 */
	public Database (Context context) {
		this.context = context;
		OpenHelper openHelper = new OpenHelper(this.context);
	    // getWritableDatabase runs onCreate or onUpgrade synchronously when needed. The first
	    // construction after an install or a DATABASE_VERSION change therefore includes all the
	    // schema work.
	    db = openHelper.getWritableDatabase();
	}	
	
	/**
	 * Returns the handle opened by the last constructed instance. This is null until some Database
	 * has been constructed, and a closed handle after closeDatabase.
	 */
	public static SQLiteDatabase getDatabase () {
		return db;
	}
		
	/**
	 * Returns the int in the given column of the first row matching every search[i]=compare[i]
	 * pair, joined with AND. The compare values go into the SQL text as written, so text values
	 * must arrive already quoted, and compare needs at least as many entries as search. A null
	 * search reads the first row of the whole table.
	 */
	public Integer queryNumber(String tableName, String column, String[] search, String[] compare) {	
		String queryString = null;
		if(search!=null) {
			// Example: search {year, month} with compare {"23", "4"} builds the where clause
			// year=23 AND month=4.
			queryString = search[0]+"="+compare[0];			
			if (search.length > 1) 
				for (int i=1; i<search.length; i++)
					queryString += " AND "+search[i]+"="+compare[i];
		}	
		try {
			Cursor c = db.query(tableName, new String[] { column }, queryString, null, null, null, null);	
			// -1 marks 'no matching row', and the catch below returns -1 too, so a failed query
			// and an absent row look the same. insertHistoricalData relies on this marker to
			// choose between insert and update.
			int returnValue = -1;
			if (c.moveToFirst())
				returnValue = c.getInt(0);
			c.close();		
			return returnValue;	
		}catch (Exception e) { return -1; }
	}	
	
	/**
	 * Builds its WHERE clause the same way as queryNumber, but returns the number of matching
	 * rows.
	 */
	public Integer queryCount(String tableName, String column, String[] search, String[] compare) {	
		String queryString = null;
		if(search!=null) {
			queryString = search[0]+"="+compare[0];			
			if (search.length > 1) 
				for (int i=1; i<search.length; i++)
					queryString += " AND "+search[i]+"="+compare[i];
		}	
		try {
			Cursor c = db.query(tableName, new String[] { column }, queryString, null, null, null, null);	
			int returnValue = -1;
			// getCount is read only after moveToFirst succeeds, so zero matches returns -1, not 0.
			// Errors also return -1.
			if (c.moveToFirst())
				returnValue = c.getCount();
			c.close();		
			return returnValue;	
		}catch (Exception e) { return -1; }
	}	
	
	/**
	 * Returns the double in the first matching row: -1.0 when nothing matches, and 0.0 when the
	 * query throws (for example on an unknown column). An error is therefore indistinguishable
	 * from a stored zero.
	 */
	public Double queryValue(String tableName, String column, String[] search, String[] compare) {	
		String queryString = null;
		if(search!=null) {
			queryString = search[0]+"="+compare[0];			
			if (search.length > 1) 
				for (int i=1; i<search.length; i++)
					queryString += " AND "+search[i]+"="+compare[i];
		}	
		try {
			Cursor c = db.query(tableName, new String[] { column }, queryString, null, null, null, null);	
			// insertHistoricalData clamps this result with Math.max(..., 0.0), so the -1.0 marker
			// never enters a stored sum.
			Double returnValue = -1.0;
			if (c.moveToFirst())
				returnValue = c.getDouble(0);
			c.close();		
			return returnValue;	
		}catch (Exception e) { return 0.0; }
	}	
	
	/**
	 * The float counterpart of queryValue, with the same markers: -1f for no matching row and 0f
	 * on any exception.
	 */
	public Float queryFloat(String tableName, String column, String[] search, String[] compare) {	
		String queryString = null;
		if(search!=null) {
			queryString = search[0]+"="+compare[0];			
			if (search.length > 1) 
				for (int i=1; i<search.length; i++)
					queryString += " AND "+search[i]+"="+compare[i];
		}	
		try {
			Cursor c = db.query(tableName, new String[] { column }, queryString, null, null, null, null);	
			Float returnValue = -1f;
			if (c.moveToFirst())
				returnValue = c.getFloat(0);
			c.close();		
			return returnValue;	
		}catch (Exception e) { return 0f; }
	}	

	/**
	 * A single-condition text lookup. search=compare is placed in the SQL as given, so a text
	 * compare must carry its own quotes.
	 */
	public String queryText(String tableName, String column, String search, String compare) {	
		String queryString = null;
		if(search!=null) { queryString = search+"="+compare; }	
		try {
			Cursor c = db.query(tableName, new String[] { column }, queryString, null, null, null, null);	
			// The empty string is the result both when no row matches and, through the catch, when
			// the query fails.
			String returnValue = "";
			if (c.moveToFirst())
				returnValue = c.getString(0);
			c.close();		
			return returnValue;	
		}catch (Exception e) { return ""; }
	}	
	
	/**
	 * Collects the column value of every matching row, in cursor order. With distinctOnly set, a
	 * value is kept only at its first occurrence, found with a linear contains, so n rows cost up
	 * to n² comparisons.
	 */
	public ArrayList<String> queryArray(String tableName, String column, String search, String compare, boolean distinctOnly) {	
		String queryString = null;
		if(search!=null) { queryString = search+"="+compare; }
			
		try {
			Cursor c = db.query(tableName, new String[] { column }, queryString, null, null, null, null);	
			ArrayList<String> returnValue = new ArrayList<String>();
			// When no row matches, the list holds a single null element, while a failed query
			// yields an empty list. Callers must handle both shapes.
			if (c.moveToFirst()) { 
				do {
					if (distinctOnly) {
						if (!returnValue.contains(c.getString(0))) {
							returnValue.add(c.getString(0));
						}
					} else {
						returnValue.add(c.getString(0));
					}
				} while (c.moveToNext()); 
			} else { returnValue.add(null); }
			c.close();		
			return returnValue;	
		} catch (Exception e) {
			return new ArrayList<String>(); }
		
	}	
	
	/**
	 * Reads one column over the whole table, in cursor order, into an array sized by getCount.
	 * Unlike the query helpers above there is no try, so an unknown table or column throws to the
	 * caller.
	 */
	public String[] queryStringColumn(String tableName, String column) {
		Cursor c = db.query(tableName, new String[]{column}, null, null, null, null, null);
		String[] returnValue;
		if (c.moveToFirst()) {
        	returnValue = new String[c.getCount()];
        	// moveToFirst has already positioned the cursor on row one, so that row is stored
        	// before the loop, which then advances from the second row.
        	returnValue[0] = c.getString(0); 
        	int i = 1;
        	while (c.moveToNext()) { 
        		returnValue[i] = c.getString(0);
        		i++;
        	}
		} else {
			// An empty table returns a one-element array holding "" rather than an empty array.
			returnValue = new String[] {""};		
		}
		c.close();			
		return returnValue;			
	}
	
	/**
	 * The int version of queryStringColumn, with the same order and the same lack of a try.
	 */
	public int[] queryIntegerColumn(String tableName, String column) {
		Cursor c = db.query(tableName, new String[]{column}, null, null, null, null, null);
		int[] returnValue;
		if (c.moveToFirst()) {
        	returnValue = new int[c.getCount()];
        	returnValue[0] = c.getInt(0); 
        	int i = 1;
        	while (c.moveToNext()) { 
        		returnValue[i] = c.getInt(0);
        		i++;
        	}
		} else {
			// An empty table gives {-1}, which looks the same as a table whose only stored value
			// is -1.
			returnValue = new int[] {-1};		
		}
		c.close();			
		return returnValue;			
	}
	
	/**
	 * The double version; an empty table gives {-1.0}.
	 */
	public double[] queryDoubleColumn(String tableName, String column) {
		Cursor c = db.query(tableName, new String[]{column}, null, null, null, null, null);
		double[] returnValue;
		if (c.moveToFirst()) {
        	returnValue = new double[c.getCount()];
        	returnValue[0] = c.getDouble(0); 
        	int i = 1;
        	while (c.moveToNext()) { 
        		returnValue[i] = c.getDouble(0);
        		i++;
        	}
		} else {
			returnValue = new double[] {-1};		
		}
		c.close();			
		return returnValue;			
	}
	
	/**
	 * Makes sure both per-device tables exist and carry every current column. tableName is the
	 * same key editConnection matches as BTMacAddress, and historicalTableName and
	 * statisticalTableName derive the table names from it. These tables are widened here, on every
	 * call, not in onUpgrade. It must therefore run before insertHistoricalData or a chart query
	 * touches a device's tables.
	 */
	public void createDataTables(String tableName) {	
		
		// The CREATE holds only the 22 columns listed. A brand-new table receives every newer
		// column through the ALTERs below, in the order of the checks.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+ historicalTableName(tableName) +
				"(" +
					HistoricalData._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +           // 0: id
					HistoricalData.YEAR + " INTEGER, " +                                    // 1: year
					HistoricalData.MONTH + " INTEGER, " + 			                        // 2: month   
					HistoricalData.DAY + " INTEGER, " + 			                        // 3: day     
					HistoricalData.HOUR + " INTEGER, " + 			                        // 4: hour    
					HistoricalData.MINUTE + " INTEGER, " + 			                        // 5: minute  
					HistoricalData.SECOND + " INTEGER, " + 			                        // 6: second  
					HistoricalData.SYSTEM_ON + " INTEGER, " + 		                        // 7: 	
					HistoricalData.OVERLOAD_CURRENT + " INTEGER, " + 					    // 8: 
					HistoricalData.SOURCE_LOW + " INTEGER, " + 				                // 9: 
					HistoricalData.TANK_FULL + " INTEGER, " + 				                // 10:
					HistoricalData.OVERLOAD_TEMPERATURE + " INTEGER, " + 			        // 11:
					HistoricalData.MOTOR_SPEED + " INTEGER, " + 			                // 12:
					HistoricalData.INPUT_VOLTAGE + " DOUBLE, " + 			                // 13:
					HistoricalData.INPUT_CURRENT + " DOUBLE, " + 			                // 14:
					HistoricalData.MOTOR_CURRENT + " DOUBLE, " + 			                // 15:
					HistoricalData.SPEED_SETTING + " INTEGER, " + 			                // 16:
					HistoricalData.FLOW_RATE + " DOUBLE," +					                // 17:
					HistoricalData.TOTAL_DYNAMIC_HEAD + " DOUBLE, " +				        // 18:
					HistoricalData.CABLE_LOSS + " DOUBLE, " + 			                    // 19:
					HistoricalData.PCB_TEMPERATURE + " INTEGER, " + 					    // 20:
					HistoricalData.TIME_INTERVAL + " INTEGER" +                             // 21:
					")"
		);
		
		// Add new column pumpOn when updating pumpscanner database
		Cursor c = db.query(historicalTableName(tableName), null, null, null, null, null, null);		
		// The names come from a select * on the new or existing table. The cursor is closed at
		// once because only the names are needed.
		String[] columnNames = c.getColumnNames();
		c.close();
		try {
			// queryHourArray and queryStoredDailyArray read select * results by
			// Global.HistoricalDataColumns ordinals. The order of these ALTERs therefore fixes the
			// positions those ordinals must match, and a new column belongs at the end of this
			// sequence.
			if (!Arrays.toString(columnNames).contains(HistoricalData.PUMP_ON))
		    {
				db.execSQL("ALTER TABLE "+ historicalTableName(tableName) +" ADD "+HistoricalData.PUMP_ON+" INTEGER ");
		        Log.i("new column"," pump on is created");
		    }
		} 
		catch (Exception e) { Log.i("new column"," pump on already exists in table"+tableName); }
		
		// Add new column irradiation limitation when updating pumpscanner database
		try {
			if (!Arrays.toString(columnNames).contains(HistoricalData.IRRADIATION_LIMITATION))
		    {
				db.execSQL("ALTER TABLE "+ historicalTableName(tableName) +" ADD "+HistoricalData.IRRADIATION_LIMITATION+" INTEGER ");
		        Log.i("new column"," irradiation limit is created");
		    }
		} 
		catch (Exception e) { Log.i("new column"," irradiation limit already exists in table"+tableName); }
		
		// Add new column pressure when updating pumpscanner database
		try {
			// The substring test would also find 'pressure' inside 'pressureControl'. Pressure is
			// checked before pressureControl is added further down, so on a new table it is still
			// missing when tested and does get added.
			if (!Arrays.toString(columnNames).contains(HistoricalData.PRESSURE))
		    {
				db.execSQL("ALTER TABLE "+ historicalTableName(tableName) +" ADD "+HistoricalData.PRESSURE+" DOUBLE ");
		        Log.i("new column"," pressure is created");
		    }
		} 
		catch (Exception e) { Log.i("new column"," pressure already exists in table"+tableName); }
		
		// Add further new columns when updating pumpscanner database
		try {
			if (!Arrays.toString(columnNames).contains(HistoricalData.ADD_ANALOG_1))
		    {
				db.execSQL("ALTER TABLE "+ historicalTableName(tableName) +" ADD "+HistoricalData.ADD_ANALOG_1+" DOUBLE ");
		        Log.i("new column"," addAnalog1 is created");
		    }
		} 
		catch (Exception e) { Log.i("new column"," addAnalog1 already exists in table"+tableName); }
		try {
			if (!Arrays.toString(columnNames).contains(HistoricalData.ADD_ANALOG_2))
		    {
				db.execSQL("ALTER TABLE "+ historicalTableName(tableName) +" ADD "+HistoricalData.ADD_ANALOG_2+" DOUBLE ");
		        Log.i("new column"," addAnalog2 is created");
		    }
		} 
		catch (Exception e) { Log.i("new column"," addAnalog2 already exists in table"+tableName); }
		try {
			if (!Arrays.toString(columnNames).contains(HistoricalData.EXPORTED_FLAG))
		    {
				db.execSQL("ALTER TABLE "+ historicalTableName(tableName) +" ADD "+HistoricalData.EXPORTED_FLAG+" INTEGER ");
		        Log.i("new column"," exportedFlag is created");
		    }
		} 
		catch (Exception e) { Log.i("new column"," exportedFlag already exists in table"+tableName); }
		try {
			// Only this check uses Arrays.asList, an exact name match. 'irradiation' already
			// appears inside 'irradiationLimitation', which was added above, so the substring test
			// would always report it present and never create the column.
			if (!Arrays.asList(columnNames).contains(HistoricalData.ACTUAL_IRRADIATION))
		    {
				db.execSQL("ALTER TABLE "+ historicalTableName(tableName) +" ADD "+HistoricalData.ACTUAL_IRRADIATION+" DOUBLE ");
		        Log.i("new column"," irradiation is created");
		    }
		} 
		catch (Exception e) { Log.i("new column"," irradiation already exists in table"+tableName); }
		try {
			if (!Arrays.toString(columnNames).contains(HistoricalData.PSU_VOLTAGE_L1))
		    {
				db.execSQL("ALTER TABLE "+ historicalTableName(tableName) +" ADD "+HistoricalData.PSU_VOLTAGE_L1+" DOUBLE ");
		        Log.i("new column"," psuVoltageL1 is created");
		    }
		} 
		catch (Exception e) { Log.i("new column"," psuVoltageL1 already exists in table"+tableName); }
		try {
			if (!Arrays.toString(columnNames).contains(HistoricalData.PSU_VOLTAGE_L2))
		    {
				db.execSQL("ALTER TABLE "+ historicalTableName(tableName) +" ADD "+HistoricalData.PSU_VOLTAGE_L2+" DOUBLE ");
		        Log.i("new column"," psuVoltageL2 is created");
		    }
		} 
		catch (Exception e) { Log.i("new column"," psuVoltageL2 already exists in table"+tableName); }
		try {
			if (!Arrays.toString(columnNames).contains(HistoricalData.PSU_VOLTAGE_L3))
		    {
				db.execSQL("ALTER TABLE "+ historicalTableName(tableName) +" ADD "+HistoricalData.PSU_VOLTAGE_L3+" DOUBLE ");
		        Log.i("new column"," psuVoltageL3 is created");
		    }
		} 
		catch (Exception e) { Log.i("new column"," psuVoltageL3 already exists in table"+tableName); }
		try {
			if (!Arrays.toString(columnNames).contains(HistoricalData.PSU_GRID_FREQUENCY))
		    {
				db.execSQL("ALTER TABLE "+ historicalTableName(tableName) +" ADD "+HistoricalData.PSU_GRID_FREQUENCY+" DOUBLE ");
		        Log.i("new column"," psuGridFreq is created");
		    }
		} 
		catch (Exception e) { Log.i("new column"," psuGridFreq already exists in table"+tableName); }
		try {
			if (!Arrays.toString(columnNames).contains(HistoricalData.PSU_PCB_TEMPERATURE))
		    {
				db.execSQL("ALTER TABLE "+ historicalTableName(tableName) +" ADD "+HistoricalData.PSU_PCB_TEMPERATURE+" DOUBLE ");
		        Log.i("new column"," psuPcbTemperature is created");
		    }
		} 
		catch (Exception e) { Log.i("new column"," psuPcbTemperature already exists in table"+tableName); }
		try {
			if (!Arrays.toString(columnNames).contains(HistoricalData.PSU_COOL_TEMPERATURE))
		    {
				db.execSQL("ALTER TABLE "+ historicalTableName(tableName) +" ADD "+HistoricalData.PSU_COOL_TEMPERATURE+" DOUBLE ");
		        Log.i("new column"," psuCoolTemperature is created");
		    }
		} 
		catch (Exception e) { Log.i("new column"," psuCoolTemperature already exists in table"+tableName); }
		try {
			if (!Arrays.toString(columnNames).contains(HistoricalData.PRESSURE_CONTROL))
		    {
				db.execSQL("ALTER TABLE "+ historicalTableName(tableName) +" ADD "+HistoricalData.PRESSURE_CONTROL+" INTEGER ");
		        Log.i("new column"," pressure control is created");
		    }
		} 
		catch (Exception e) { Log.i("new column"," pressure control already exists in table"+tableName); }
		try {
			if (!Arrays.toString(columnNames).contains(HistoricalData.ANALOG_INPUT_VALUE_1))
		    {
				db.execSQL("ALTER TABLE "+ historicalTableName(tableName) +" ADD "+HistoricalData.ANALOG_INPUT_VALUE_1+" DOUBLE ");
		        Log.i("new column"," analogInputValue1 is created");
		    }
		} 
		catch (Exception e) { Log.i("new column"," analogInputValue1 already exists in table"+tableName); }
		try {
			if (!Arrays.toString(columnNames).contains(HistoricalData.ANALOG_INPUT_VALUE_2))
		    {
				db.execSQL("ALTER TABLE "+ historicalTableName(tableName) +" ADD "+HistoricalData.ANALOG_INPUT_VALUE_2+" DOUBLE ");
		        Log.i("new column"," analogInputValue2 is created");
		    }
		} 
		catch (Exception e) { Log.i("new column"," analogInputValue2 already exists in table"+tableName); }
		try {
			if (!Arrays.toString(columnNames).contains(HistoricalData.ANALOG_INPUT_SETTINGS_1))
		    {
				db.execSQL("ALTER TABLE "+ historicalTableName(tableName) +" ADD "+HistoricalData.ANALOG_INPUT_SETTINGS_1+" INTEGER ");
		        Log.i("new column"," analogInputSettings1 is created");
		    }
		} 
		catch (Exception e) { Log.i("new column"," analogInputSettings1 already exists in table"+tableName); }
		try {
			if (!Arrays.toString(columnNames).contains(HistoricalData.ANALOG_INPUT_SETTINGS_2))
		    {
				db.execSQL("ALTER TABLE "+ historicalTableName(tableName) +" ADD "+HistoricalData.ANALOG_INPUT_SETTINGS_2+" INTEGER ");
		        Log.i("new column"," analogInputSettings2 is created");
		    }
		} 
		catch (Exception e) { Log.i("new column"," analogInputSettings2 already exists in table"+tableName); }
		try {
			if (!Arrays.toString(columnNames).contains(HistoricalData.PUMP_OFF_REASON_1))
		    {
				db.execSQL("ALTER TABLE "+ historicalTableName(tableName) +" ADD "+HistoricalData.PUMP_OFF_REASON_1+" INTEGER ");
		        Log.i("new column"," pumpOffReason1 is created");
		    }
		} 
		catch (Exception e) { Log.i("new column"," pumpOffReason1 already exists in table"+tableName); }
		try {
			if (!Arrays.toString(columnNames).contains(HistoricalData.PUMP_OFF_REASON_2))
		    {
				db.execSQL("ALTER TABLE "+ historicalTableName(tableName) +" ADD "+HistoricalData.PUMP_OFF_REASON_2+" INTEGER ");
		        Log.i("new column"," pumpOffReason2 is created");
		    }
		} 
		catch (Exception e) { Log.i("new column"," pumpOffReason2 already exists in table"+tableName); }
		try {
			if (!Arrays.toString(columnNames).contains(HistoricalData.ERROR_BYTE_1))
		    {
				db.execSQL("ALTER TABLE "+ historicalTableName(tableName) +" ADD "+HistoricalData.ERROR_BYTE_1+" INTEGER ");
		        Log.i("new column"," errorByte1 is created");
		    }
		} 
		catch (Exception e) { Log.i("new column"," errorByte1 already exists in table"+tableName); }
		try {
			if (!Arrays.toString(columnNames).contains(HistoricalData.ERROR_BYTE_2))
		    {
				db.execSQL("ALTER TABLE "+ historicalTableName(tableName) +" ADD "+HistoricalData.ERROR_BYTE_2+" INTEGER ");
		        Log.i("new column"," errorByte2 is created");
		    }
		} 
		catch (Exception e) { Log.i("new column"," errorByte2 already exists in table"+tableName); }
		try {
			if (!Arrays.toString(columnNames).contains(HistoricalData.ERROR_BYTE_3))
		    {
				db.execSQL("ALTER TABLE "+ historicalTableName(tableName) +" ADD "+HistoricalData.ERROR_BYTE_3+" INTEGER ");
		        Log.i("new column"," errorByte3 is created");
		    }
		} 
		catch (Exception e) { Log.i("new column"," errorByte3 already exists in table"+tableName); }
		try {
			if (!Arrays.toString(columnNames).contains(HistoricalData.CREDIT_LEFT))
		    {
				db.execSQL("ALTER TABLE "+ historicalTableName(tableName) +" ADD "+HistoricalData.CREDIT_LEFT+" DOUBLE ");
		        Log.i("new column"," creditLeft is created");
		    }
		} 
		catch (Exception e) { Log.i("new column"," creditLeft already exists in table"+tableName); }
		try {
			// 'pwm' is tested before 'pwmTemperature' is added below, so the substring search
			// finds it missing on a new table.
			if (!Arrays.toString(columnNames).contains(HistoricalData.PWM))
		    {
				db.execSQL("ALTER TABLE "+ historicalTableName(tableName) +" ADD "+HistoricalData.PWM+" INTEGER ");
		        Log.i("new column"," pwm is created");
		    }
		} 
		catch (Exception e) { Log.i("new column"," pwm already exists in table"+tableName); }
		try {
			if (!Arrays.toString(columnNames).contains(HistoricalData.ATMO_PRESSURE))
		    {
				db.execSQL("ALTER TABLE "+ historicalTableName(tableName) +" ADD "+HistoricalData.ATMO_PRESSURE+" DOUBLE ");
		        Log.i("new column"," atmoPressure is created");
		    }
		} 
		catch (Exception e) { Log.i("new column"," atmoPressure already exists in table"+tableName); }
		try {
			if (!Arrays.toString(columnNames).contains(HistoricalData.WATER_DETECTION))
		    {
				db.execSQL("ALTER TABLE "+ historicalTableName(tableName) +" ADD "+HistoricalData.WATER_DETECTION+" INTEGER ");
		        Log.i("new column"," waterDetection is created");
		    }
		} 
		catch (Exception e) { Log.i("new column"," waterDetection already exists in table"+tableName); }
		try {
			if (!Arrays.toString(columnNames).contains(HistoricalData.DIFFERENTIAL_VALUE))
		    {
				db.execSQL("ALTER TABLE "+ historicalTableName(tableName) +" ADD "+HistoricalData.DIFFERENTIAL_VALUE+" DOUBLE ");
		        Log.i("new column"," differentialValue is created");
		    }
		} 
		catch (Exception e) { Log.i("new column"," differentialValue already exists in table"+tableName); }
		try {
			// errorByte4 and errorByte5 come after differentialValue, not next to errorByte1 to 3.
			// Their column positions follow this sequence, not their numbering.
			if (!Arrays.toString(columnNames).contains(HistoricalData.ERROR_BYTE_4))
		    {
				db.execSQL("ALTER TABLE "+ historicalTableName(tableName) +" ADD "+HistoricalData.ERROR_BYTE_4+" INTEGER ");
		        Log.i("new column"," errorByte4 is created");
		    }
		} 
		catch (Exception e) { Log.i("new column"," errorByte4 already exists in table"+tableName); }
		try {
			if (!Arrays.toString(columnNames).contains(HistoricalData.ERROR_BYTE_5))
		    {
				db.execSQL("ALTER TABLE "+ historicalTableName(tableName) +" ADD "+HistoricalData.ERROR_BYTE_5+" INTEGER ");
		        Log.i("new column"," errorByte5 is created");
		    }
		} 
		catch (Exception e) { Log.i("new column"," errorByte5 already exists in table"+tableName); }
		try {
			if (!Arrays.toString(columnNames).contains(HistoricalData.PWM_TEMPERATURE))
		    {
				db.execSQL("ALTER TABLE "+ historicalTableName(tableName) +" ADD "+HistoricalData.PWM_TEMPERATURE+" DOUBLE ");
		        Log.i("new column"," pwmTemperature is created");
		    }
		} 
		catch (Exception e) { Log.i("new column"," pwmTemperature already exists in table"+tableName); }
		
		// create statistical data table
		db.execSQL("CREATE TABLE IF NOT EXISTS "+ statisticalTableName(tableName) +
				"(" +
					StatisticalData._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +          // 0: id
					StatisticalData.YEAR + " INTEGER, " +			                            // 1: year
					StatisticalData.MONTH + " INTEGER, " + 		                                // 2: month   
					StatisticalData.DAY + " INTEGER, " + 			                            // 3: day     
					StatisticalData.HOUR + " INTEGER, " + 			                            // 4: hour    
					StatisticalData.OUTPUT + " DOUBLE, " +		                                // 5: output  
					StatisticalData.RUN_TIME + " INTEGER, " + 	                                // 6: run time
					StatisticalData.NUMBER_STARTS + " INTEGER, " + 	                            // 7: starts
					StatisticalData.NUMBER_TANKFULL + " INTEGER, " + 	                        // 8: tankfull
					StatisticalData.NUMBER_WELLDRY + " INTEGER, " + 	                        // 9: welldry
					StatisticalData.NUMBER_LVD + " INTEGER, " + 	                            // 10:lvd
					StatisticalData.NUMBER_TEMPOVERLOAD + " INTEGER, " + 	                    // 11:tempoverload
					StatisticalData.NUMBER_CURRENTOVERLOAD + " INTEGER" + 	                    // 12: currentoverload
				")"
		);
		
		// Add new column energy when updating pumpscanner database
		Cursor c2 = db.query(statisticalTableName(tableName), null, null, null, null, null, null);		
		// The statistical table is created with thirteen columns, and energy is then appended.
		// That puts energy at position 13, where StatisticalDataColumns.ENERGY reads it.
		String[] columnNames2 = c2.getColumnNames();
		c2.close();
			try {
				if (!Arrays.toString(columnNames2).contains(StatisticalData.ENERGY))
			    {
					db.execSQL("ALTER TABLE "+ statisticalTableName(tableName) +" ADD "+StatisticalData.ENERGY+" DOUBLE ");
			        Log.i("new column"," energy is created");
			    }
			} 
			catch (Exception e) { Log.i("new column"," energy already exists in table"+tableName); }	
		
			
	}
	
	/**
	 * Stores a batch of decoded samples for one device and updates its hourly totals, all inside
	 * one transaction. Samples whose formatted time equals lastTimestampString are skipped, and so
	 * are samples with a year below 10. Each kept sample becomes one historical row and adds to
	 * in-memory hourly sums. The sums are then merged into the statistical table, the last
	 * sample's four timestamp bytes are written to the device's connectionsV2 row, and the
	 * transaction commits. createDataTables must already have run for tableName. A null or empty
	 * list returns before the transaction opens.
	 */
	public void insertHistoricalData(String tableName, ArrayList<PumpData> pumpData, String lastTimestampString) {	
		
		// validate input
		if (pumpData == null || pumpData.isEmpty())
			return;
		
		// hourly sums of runtime, output and energy
		SparseIntArray runtime = new SparseIntArray();
		// Keys are the hour packed as an int (see time below). SparseIntArray and SparseArray keep
		// keys sorted, so the merge loop walks hours in ascending order. The three maps always
		// receive the same keys, so valueAt(i) lines up across them.
		SparseArray<Double> outputVolume = new SparseArray<Double>();
		SparseArray<Double> energyValue = new SparseArray<Double>();
		// start database transaction
		db.beginTransaction();
		
		// Skipping compares against one string only, the last stored timestamp, written without
		// zero padding, e.g. 23/4/7 9:5:3. Duplicates of any earlier sample are not detected, and
		// lastTimestampString must use this same unpadded form to match.
		for(int i=0; i<pumpData.size(); i++) {		
			
			// build timestamp string to compare with the last timestamp in the database
			String lastTimeStamp = (pumpData.get(i).year)+"/"+
					(pumpData.get(i).month)+"/"+
					(pumpData.get(i).day)+" "+
					(pumpData.get(i).hour)+":"+
					(pumpData.get(i).minute)+":"+
					(pumpData.get(i).second);
			// compare each data with last entry in database
			if (!lastTimestampString.equals(lastTimeStamp)) {
				// Years below 10 are dropped. The hourly key below must have eight digits for the
				// fixed substring positions that split it back into year, month, day and hour.
				if(pumpData.get(i).year >= 10) {
					ContentValues createCV = new ContentValues();	
					createCV.put(HistoricalData.YEAR, pumpData.get(i).year);
					createCV.put(HistoricalData.MONTH, pumpData.get(i).month);
					createCV.put(HistoricalData.DAY, pumpData.get(i).day);
					createCV.put(HistoricalData.HOUR, pumpData.get(i).hour);
					createCV.put(HistoricalData.MINUTE, pumpData.get(i).minute);
					createCV.put(HistoricalData.SECOND, pumpData.get(i).second);
					createCV.put(HistoricalData.SYSTEM_ON, pumpData.get(i).systemOn);
					createCV.put(HistoricalData.PUMP_ON, pumpData.get(i).pumpOn);
					createCV.put(HistoricalData.IRRADIATION_LIMITATION, pumpData.get(i).irrlimit);
					createCV.put(HistoricalData.OVERLOAD_CURRENT, pumpData.get(i).overloadCurrent);
					createCV.put(HistoricalData.PRESSURE, pumpData.get(i).pressure);
					createCV.put(HistoricalData.SOURCE_LOW, pumpData.get(i).sourceLow);
					createCV.put(HistoricalData.TANK_FULL, pumpData.get(i).tankFull);
					createCV.put(HistoricalData.OVERLOAD_TEMPERATURE, pumpData.get(i).overloadTemperature);
					createCV.put(HistoricalData.MOTOR_SPEED, pumpData.get(i).motorSpeed);
					createCV.put(HistoricalData.INPUT_VOLTAGE, pumpData.get(i).inputVoltage);
					createCV.put(HistoricalData.INPUT_CURRENT, pumpData.get(i).inputCurrent);
					createCV.put(HistoricalData.MOTOR_CURRENT, pumpData.get(i).motorCurrent);
					createCV.put(HistoricalData.SPEED_SETTING, pumpData.get(i).rpmPotiPosition);
					createCV.put(HistoricalData.FLOW_RATE, pumpData.get(i).flowRate);
					createCV.put(HistoricalData.TIME_INTERVAL, pumpData.get(i).timeInterval);
					createCV.put(HistoricalData.TOTAL_DYNAMIC_HEAD, pumpData.get(i).totalDynamicHead);
					createCV.put(HistoricalData.CABLE_LOSS, pumpData.get(i).cableLoss);
					createCV.put(HistoricalData.PCB_TEMPERATURE, pumpData.get(i).pcbTemperature);
					// The generic addAnalog1 and addAnalog2 columns carry coolTemperature and
					// revolutions. Whatever reads those columns must interpret them that way.
					createCV.put(HistoricalData.ADD_ANALOG_1, pumpData.get(i).coolTemperature);
					createCV.put(HistoricalData.ADD_ANALOG_2, pumpData.get(i).revolutions);
					createCV.put(HistoricalData.EXPORTED_FLAG, 0);	
					createCV.put(HistoricalData.ACTUAL_IRRADIATION, pumpData.get(i).actIrradiation);	
					createCV.put(HistoricalData.PSU_VOLTAGE_L1, pumpData.get(i).psuVoltL1);	
					createCV.put(HistoricalData.PSU_VOLTAGE_L2, pumpData.get(i).psuVoltL2);	
					createCV.put(HistoricalData.PSU_VOLTAGE_L3, pumpData.get(i).psuVoltL3);	
					createCV.put(HistoricalData.PSU_GRID_FREQUENCY, pumpData.get(i).psuGridFreq);	
					createCV.put(HistoricalData.PSU_PCB_TEMPERATURE, pumpData.get(i).psuPcbTemp);	
					createCV.put(HistoricalData.PSU_COOL_TEMPERATURE, pumpData.get(i).psuCoolTemp);
					createCV.put(HistoricalData.PRESSURE_CONTROL, pumpData.get(i).pressureControl);	
					createCV.put(HistoricalData.ANALOG_INPUT_VALUE_1, pumpData.get(i).analogInputValue1);	
					createCV.put(HistoricalData.ANALOG_INPUT_VALUE_2, pumpData.get(i).analogInputValue2);	
					createCV.put(HistoricalData.ANALOG_INPUT_SETTINGS_1, pumpData.get(i).analogInputSettings1);	
					createCV.put(HistoricalData.ANALOG_INPUT_SETTINGS_2, pumpData.get(i).analogInputSettings2);
					createCV.put(HistoricalData.PUMP_OFF_REASON_1, pumpData.get(i).pumpOffReason1);	
					createCV.put(HistoricalData.PUMP_OFF_REASON_2, pumpData.get(i).pumpOffReason2);	
					createCV.put(HistoricalData.ERROR_BYTE_1, pumpData.get(i).errorByte1);	
					createCV.put(HistoricalData.ERROR_BYTE_2, pumpData.get(i).errorByte2);
					createCV.put(HistoricalData.ERROR_BYTE_3, pumpData.get(i).errorByte3);	
					createCV.put(HistoricalData.CREDIT_LEFT, pumpData.get(i).creditLeft);
					createCV.put(HistoricalData.PWM, pumpData.get(i).pwm);
					// Cast because the column is DOUBLE, and ContentValues stores a value with the
					// type of the Java object passed in.
					createCV.put(HistoricalData.ATMO_PRESSURE, (double) pumpData.get(i).atmoPressure);
					createCV.put(HistoricalData.WATER_DETECTION, pumpData.get(i).waterDetection);
					createCV.put(HistoricalData.DIFFERENTIAL_VALUE, pumpData.get(i).differentialValue);
					// The hourly sums below are added whether or not this insert succeeds.
					// SQLiteDatabase.insert reports failure by returning -1, not by throwing.
					db.insert(historicalTableName(tableName), null, createCV);

					// add runtime and output
					double energy = pumpData.get(i).inputVoltage * pumpData.get(i).inputCurrent;
					// Packs the hour into one int. Year 23, month 4, day 7, hour 9 gives
					// 23×1000000 + 4×10000 + 7×100 + 9 = 23040709. With a two-digit year the
					// decimal text always has eight digits, which the merge loop depends on.
					int time = (pumpData.get(i).year * 1000000) + (pumpData.get(i).month * 10000) + (pumpData.get(i).day * 100) + (pumpData.get(i).hour);
					// Only samples with pumpOn equal to 1 add run time, volume and energy. Other
					// samples still create the hour's entry at its current total, zero if new, so
					// an hour in which the pump never ran still gets a statistical row with zeros.
					if (pumpData.get(i).pumpOn==1) {
						runtime.put(time, runtime.get(time,0)+pumpData.get(i).timeInterval);
						// timeInterval counts seconds (the hourly run time is capped at 3600
						// below). rate × seconds / 3600 is therefore the amount a per-hour rate
						// delivers over the interval: 1.8 per hour over 10 s adds 0.005.
						outputVolume.put(time, outputVolume.get(time,0.0)+((pumpData.get(i).flowRate * (double)pumpData.get(i).timeInterval) / 3600.0));
						energyValue.put(time, energyValue.get(time,0.0)+((energy * (double)pumpData.get(i).timeInterval) / 3600.0));
					}else {
						runtime.put(time, runtime.get(time,0));
						outputVolume.put(time, outputVolume.get(time,0.0));
						energyValue.put(time, energyValue.get(time,0.0));
					}
				}	
			}
		}
				
		// Merges each touched hour into the statistical table. These reads run inside the open
		// transaction, so they see rows written earlier in it.
		for(int i=0; i<runtime.size(); i++) {
			// Example: key 23040709 splits into "23", "04", "07" and "09". The leading zeros do no
			// harm: the query helpers put them into SQL as numeric literals, and Integer.parseInt
			// drops them.
			String tempStatData = String.valueOf(runtime.keyAt(i));

			String year = tempStatData.substring(0, 2);
			String month = tempStatData.substring(2, 4);
			String day = tempStatData.substring(4, 6);
			String hour = tempStatData.substring(6, 8);

			// queryNumber returns -1 when the hour has no row yet. That marker decides insert
			// versus update below, and Math.max clamps it to 0 before it is added.
			double runTimeD = queryNumber(statisticalTableName(tableName), StatisticalData.RUN_TIME, new String[] {StatisticalData.YEAR, 
					StatisticalData.MONTH, StatisticalData.DAY, StatisticalData.HOUR}, new String [] { year, month, day, hour });
			// Output and energy use queryValue, whose -1.0 for a missing hour is likewise clamped
			// to 0 before summing.
			double outputD = queryValue(statisticalTableName(tableName), StatisticalData.OUTPUT, new String[] {StatisticalData.YEAR, 
					StatisticalData.MONTH, StatisticalData.DAY, StatisticalData.HOUR}, new String [] { year, month, day, hour });
			double energyD = queryValue(statisticalTableName(tableName), StatisticalData.ENERGY, new String[] {StatisticalData.YEAR, 
					StatisticalData.MONTH, StatisticalData.DAY, StatisticalData.HOUR}, new String [] { year, month, day, hour });
	
			ContentValues createCV = new ContentValues();	
			createCV.put(StatisticalData.YEAR, Integer.parseInt(year));
			createCV.put(StatisticalData.MONTH, Integer.parseInt(month));
			createCV.put(StatisticalData.DAY, Integer.parseInt(day));
			createCV.put(StatisticalData.HOUR, Integer.parseInt(hour));				
			// Hourly run time is capped at 3600 seconds. A stored 3500 plus a new 300 gives 3600,
			// not 3800.
			createCV.put(StatisticalData.RUN_TIME, Math.min(runtime.valueAt(i)+Math.max(runTimeD, 0.0), 3600.0));
			createCV.put(StatisticalData.OUTPUT, outputVolume.valueAt(i)+Math.max(outputD, 0.0));
			createCV.put(StatisticalData.ENERGY, energyValue.valueAt(i)+Math.max(energyD, 0.0));
	      
			// check if database contains statistical entry & update it or create new entry
			if(runTimeD == -1){
				db.insert(statisticalTableName(tableName), null, createCV);			
			}else {	
				// Updates every row of that hour. Year, month, day and hour are written back
				// unchanged alongside the new totals.
				db.update(statisticalTableName(tableName), createCV, StatisticalData.YEAR+"="+Integer.parseInt(year)+" AND "+StatisticalData.MONTH+"="+Integer.parseInt(month)+" AND " +
			                   StatisticalData.DAY+"="+Integer.parseInt(day)+" AND " +
			                   StatisticalData.HOUR+"="+Integer.parseInt(hour), null);
			}
			Log.d("insert hour", year+"/"+month+"/"+day+"/"+hour+":00"); 
		}
		
		// Uses the last sample in the list whether or not it was inserted, so the stored timestamp
		// advances even when every sample was skipped.
		ContentValues updateCV = new ContentValues();
		updateCV.put(ConnectionsV2.V2_TIMESTAMP_0, pumpData.get(pumpData.size()-1).timeStamp0);    
        updateCV.put(ConnectionsV2.V2_TIMESTAMP_1, pumpData.get(pumpData.size()-1).timeStamp1);    
        updateCV.put(ConnectionsV2.V2_TIMESTAMP_2, pumpData.get(pumpData.size()-1).timeStamp2);    
        // editConnection updates the connectionsV2 row whose BTMacAddress equals tableName. If no
        // row matches, it inserts a row holding only these four timestamp columns.
        updateCV.put(ConnectionsV2.V2_TIMESTAMP_3, pumpData.get(pumpData.size()-1).timeStamp3);  
                               
        // store the last timestamp in the connection entry
   		editConnection(updateCV, tableName, false);
		
		// end database transaction
		db.setTransactionSuccessful();
		// setTransactionSuccessful marks the work for commit, and endTransaction then commits it.
		// Without the first call, endTransaction would roll back every row written since
		// beginTransaction.
		db.endTransaction();
		
        // Everything from here on only decodes the last sample's packed timestamp for the debug
        // log; nothing is stored.
        DecimalFormat timeFormat = new DecimalFormat("00");
        String timeStamp [] = new String [4];
        // Each value is narrowed to a byte and printed as two hex digits. The substring positions
        // below assume an eight-character bit string per byte, most significant bit first.
        timeStamp[0] = String.format("%02X", (byte) pumpData.get(pumpData.size()-1).timeStamp0);
        timeStamp[1] = String.format("%02X", (byte) pumpData.get(pumpData.size()-1).timeStamp1);
        timeStamp[2] = String.format("%02X", (byte) pumpData.get(pumpData.size()-1).timeStamp2);
        timeStamp[3] = String.format("%02X", (byte) pumpData.get(pumpData.size()-1).timeStamp3);
        // Bit layout read here: in byte 0, bits 0 to 5 hold the year. Bits 6 and 7 of byte 0 plus
        // bits 0 and 1 of byte 1 hold the month minus one, and bits 2 to 6 of byte 1 the day minus
        // one. Bit 7 of byte 1 adds 12 to the hour. Bits 0 to 3 of byte 2 hold the hour, bits 4 to
        // 7 of byte 2 plus bits 0 and 1 of byte 3 the minute, and bits 2 to 7 of byte 3 the
        // second.
        int year = Integer.parseInt(SecurityUtils.convertHexToBinary(timeStamp[0]).substring(0, 6), 2);
        // Example: bytes 5C 8E 93 5E give year 010111 = 23, month 0010 + 1 = 3, day 00111 + 1 = 8,
        // hour 1001 = 9 with no 12 added, minute 001101 = 13 and second 011110 = 30. This is
        // logged as 2023/3/8 9:13:30.
        int month = Integer.parseInt(SecurityUtils.convertHexToBinary(timeStamp[0]).substring(6,8)+SecurityUtils.convertHexToBinary(timeStamp[1]).substring(0,2), 2)+1;
        int day = Integer.parseInt(SecurityUtils.convertHexToBinary(timeStamp[1]).substring(2,7),2)+1;
        int hour = Integer.parseInt(SecurityUtils.convertHexToBinary(timeStamp[2]).substring(0,4),2);
        // The last bit of byte 1 is read as a single character and parsed as decimal, so only "1"
        // adds 12.
        if(Integer.parseInt(SecurityUtils.convertHexToBinary(timeStamp[1]).substring(7,8))==1)
            hour = hour + 12;
        int minute = Integer.parseInt(SecurityUtils.convertHexToBinary(timeStamp[2]).substring(4,8)+SecurityUtils.convertHexToBinary(timeStamp[3]).substring(0,2),2);
        int second = Integer.parseInt(SecurityUtils.convertHexToBinary(timeStamp[3]).substring(2,8),2);
        // The year field counts from 2000, the same base the statistical and chart code use.
        year = year + 2000;
       Log.d("last dataset", String.valueOf(year)+ "/" +  String.valueOf(month)+"/"+  String.valueOf(day)+" "+String.valueOf(hour)+":"+timeFormat.format(minute)+":"+timeFormat.format(second));
	}
	
	/**
	 * Returns the twelve right bytes of the whitelist row whose deviceId equals _port, or null
	 * when no row is found. If the direct lookup finds nothing and _port is above 2000000000, a
	 * second lookup uses _port minus 2000000000. Only the first matching row is read.
	 */
	public int[] queryWhiteListRights(int _port) {
        int[] rights = new int[12];
        Cursor WhiteListCursor;
        WhiteListCursor = db.rawQuery("select * from "+WhiteList.TABLE_NAME+" where ( "+WhiteList.DEVICE_ID+" = "+_port+" ) ", null );
        // The result of moveToFirst is not used; getCount decides whether the reads below have a
        // row to read.
        WhiteListCursor.moveToFirst();
        if(WhiteListCursor.getCount() > 0){
        	// Positions come from WhiteListColumns ordinals: RIGHTBYTE1 is column 2 of the select
        	// *, after _id and deviceId.
        	rights[0] = WhiteListCursor.getInt(WhiteListColumns.RIGHTBYTE1.ordinal());
	        rights[1] = WhiteListCursor.getInt(WhiteListColumns.RIGHTBYTE2.ordinal());
	        rights[2] = WhiteListCursor.getInt(WhiteListColumns.RIGHTBYTE3.ordinal());
	        rights[3] = WhiteListCursor.getInt(WhiteListColumns.RIGHTBYTE4.ordinal());
	        rights[4] = WhiteListCursor.getInt(WhiteListColumns.RIGHTBYTE5.ordinal());
	        rights[5] = WhiteListCursor.getInt(WhiteListColumns.RIGHTBYTE6.ordinal());
	        rights[6] = WhiteListCursor.getInt(WhiteListColumns.RIGHTBYTE7.ordinal());
	        rights[7] = WhiteListCursor.getInt(WhiteListColumns.RIGHTBYTE8.ordinal());
	        rights[8] = WhiteListCursor.getInt(WhiteListColumns.RIGHTBYTE9.ordinal());
	        rights[9] = WhiteListCursor.getInt(WhiteListColumns.RIGHTBYTE10.ordinal());
	        rights[10] = WhiteListCursor.getInt(WhiteListColumns.RIGHTBYTE11.ordinal());
	        rights[11] = WhiteListCursor.getInt(WhiteListColumns.RIGHTBYTE12.ordinal());
	        WhiteListCursor.close();
	        return rights;
        } else {
        	// second attempt for v2
        	if (_port > 2000000000) {
        		// Example: 2000000123 is looked up again as 123.
        		WhiteListCursor = db.rawQuery("select * from "+WhiteList.TABLE_NAME+" where ( "+WhiteList.DEVICE_ID+" = "+(_port-2000000000)+" ) ", null );
                WhiteListCursor.moveToFirst();
                if(WhiteListCursor.getCount() > 0){
                	rights[0] = WhiteListCursor.getInt(WhiteListColumns.RIGHTBYTE1.ordinal());
        	        rights[1] = WhiteListCursor.getInt(WhiteListColumns.RIGHTBYTE2.ordinal());
        	        rights[2] = WhiteListCursor.getInt(WhiteListColumns.RIGHTBYTE3.ordinal());
        	        rights[3] = WhiteListCursor.getInt(WhiteListColumns.RIGHTBYTE4.ordinal());
        	        rights[4] = WhiteListCursor.getInt(WhiteListColumns.RIGHTBYTE5.ordinal());
        	        rights[5] = WhiteListCursor.getInt(WhiteListColumns.RIGHTBYTE6.ordinal());
        	        rights[6] = WhiteListCursor.getInt(WhiteListColumns.RIGHTBYTE7.ordinal());
        	        rights[7] = WhiteListCursor.getInt(WhiteListColumns.RIGHTBYTE8.ordinal());
        	        rights[8] = WhiteListCursor.getInt(WhiteListColumns.RIGHTBYTE9.ordinal());
        	        rights[9] = WhiteListCursor.getInt(WhiteListColumns.RIGHTBYTE10.ordinal());
        	        rights[10] = WhiteListCursor.getInt(WhiteListColumns.RIGHTBYTE11.ordinal());
        	        rights[11] = WhiteListCursor.getInt(WhiteListColumns.RIGHTBYTE12.ordinal());
        	        WhiteListCursor.close();
        	        return rights;
                }
			}	
        	// Reached when no lookup found a row; callers receive null instead of an array.
        	WhiteListCursor.close();
        	return null;
        }
	}
	
	/**
	 * Tells whether a whitelist row exists for _port: first as given, then, for controller types
	 * 1, 3 and 4, with a type-specific offset applied. Any exception, including a failed query,
	 * makes it return false.
	 */
	public boolean queryWhiteListExisting(int _port, int _type) {
		try {
			// check normal port
			Cursor WhiteListCursor = db.rawQuery("select * from "+WhiteList.TABLE_NAME+" where ( "+WhiteList.DEVICE_ID+" = "+_port+" ) ", null );
	        WhiteListCursor.moveToFirst();
	        // A direct match returns true before the type is considered, so the offset lookup runs
	        // only when the plain id is absent.
	        if(WhiteListCursor.getCount() > 0){
	        	WhiteListCursor.close();
	        	return true;	
	        }  

	        // check v2 port
	        if(_type == 3 || _type == 4 || _type == 1){
	        	// v2 offset depending on the controller type
        		if(_type == 3){
        			// Example: type 3 with port 456 looks up 1100000456, and type 1 with
        			// 2000000456 looks up 456, the same reduction queryWhiteListRights applies.
        			_port = _port + 1100000000;
        		} else if(_type == 4){
        			_port = _port + 1200000000;
        		} else if(_type == 1){
        			_port = _port - 2000000000;
        		}
	        	
	        	WhiteListCursor = db.rawQuery("select * from "+WhiteList.TABLE_NAME+" where ( "+WhiteList.DEVICE_ID+" = "+_port+" ) ", null );
		        WhiteListCursor.moveToFirst();
		        if(WhiteListCursor.getCount() > 0){
		        	WhiteListCursor.close();
		        	return true;	
		        }
	        }
	        WhiteListCursor.close();

		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * Like queryNumber with a single condition, but returns 0 both when nothing matches and when
	 * the query fails. A caller cannot tell either case from a stored 0.
	 */
	public int queryDeviceId(String tableName, String column, String search, String compare) {	
		String queryString = null;
		if(search!=null) { queryString = search+"="+compare; }	
		try {
			Cursor c = db.query(tableName, new String[] { column }, queryString, null, null, null, null);	
			int returnValue = 0;
			if (c.moveToFirst())
				returnValue = c.getInt(0);
			c.close();		
			return returnValue;	
		}catch (Exception e) { return 0; }
	}	
	
    /**
     * Builds twelve monthly totals for the chart year. Row 0 holds run time in hours (stored
     * seconds / 3600) and row 1 the volume converted by Output. One query per month sums every
     * hourly row of that month, and months without rows stay 0.0. On an SQLiteException the partly
     * filled array is returned.
     */
    public double [][] queryYearArray(ChartEngine.ChartDatum chartDatum, String dataBaseName, boolean isMetric) {
    	//initialize variables
    	double [][] receivedData = new double [2][12];
    	Output output = new Output(isMetric, false);
    	Cursor c;
    	int i = 0;
    	// Reset before the loop and set once any month has rows; getBooleanDataOfYear reports it
    	// afterwards.
    	dataOfYear = false;
    	    	
    	try {	    		
    		for (i = 0; i<12 ; i++) { 		
    			
				// Every query in this class that takes a ChartDatum compares the stored year with
				// getYear()+10. Changing that offset means changing all of them together.
				c = db.rawQuery("select * from "+statisticalTableName(dataBaseName)+
	        			" where ( "+StatisticalData.YEAR+" = "+(chartDatum.getYear()+10)+" ) and ( "+StatisticalData.MONTH+" = "+(i+1)+" ) ", null );
				c.moveToFirst();
				
				if(c.getCount() > 0) {
	    			// Example: a month with hourly run times of 1800 and 5400 seconds gives 0.5 +
	    			// 1.5 = 2.0 hours.
	    			receivedData[0][i] = (double)c.getInt(StatisticalDataColumns.RUN_TIME.ordinal())/3600.0;
	    			receivedData[1][i] = output.convertValue(c.getDouble(StatisticalDataColumns.OUTPUT.ordinal()), Output.ValueType.VOLUME, false);

	    			// Further hourly rows of the same month are added; each volume is converted
	    			// before it is summed.
	    			while (c.moveToNext())
	    			{ 
	    				receivedData[0][i] += (double)c.getInt(StatisticalDataColumns.RUN_TIME.ordinal())/3600.0;
	    	        	receivedData[1][i] += output.convertValue(c.getDouble(StatisticalDataColumns.OUTPUT.ordinal()), Output.ValueType.VOLUME, false);
	    			}
	    			dataOfYear = true;
	    			
	    		} else {
	    			receivedData[0][i] = 0.0;
	    			receivedData[1][i] = 0.0;
	    		}
				
				c.close();	
				
    		}	    		
			
    	} catch (SQLiteException e) {
    	    Log.e("Database ", "Exception: "+e.getMessage(), e); 
    	    return receivedData;
    	}
    	
		return receivedData;
	}
    
    public static boolean getBooleanDataOfYear () {
    	return dataOfYear;
    }
    
	/**
	 * Daily totals for the chart month, in the same two rows as queryYearArray: hours of run time
	 * and converted volume. The arrays always have 31 slots, but only the first monthofDay entries
	 * are filled; the rest stay 0.0.
	 */
	public double [][] queryMonthArray (ChartEngine.ChartDatum chartDatum, String dataBaseName, boolean isMetric) {
    	//initialize variables
    	double [][] receivedData = new double [2][31];
    	Output output = new Output(isMetric, false);
    	Cursor c;
    	int i = 0;
    	dataOfMonth = false;

        // find number of days for the chosen month
    	int numberOfDays=SecurityUtils.monthofDay(chartDatum.getYear(), chartDatum.getMonth());
    	    	
    	try {	    		
    		// The bound is the month's day count, so slot i holds day i+1.
    		for (i = 0; i<numberOfDays; i++) { 		
    			
				c = db.rawQuery("select * from "+statisticalTableName(dataBaseName)+
	        			" where ( "+StatisticalData.YEAR+" = "+(chartDatum.getYear()+10)+" ) and ( "+
	        		StatisticalData.MONTH+" = "+(chartDatum.getMonth())+" ) and ( "+StatisticalData.DAY+" = "+(i+1)+" )", null );
				c.moveToFirst();
				
				if(c.getCount() > 0) {
	    			receivedData[0][i] = (double)c.getInt(StatisticalDataColumns.RUN_TIME.ordinal())/3600.0;
	    			receivedData[1][i] = output.convertValue(c.getDouble(StatisticalDataColumns.OUTPUT.ordinal()), Output.ValueType.VOLUME, false);

	    			while (c.moveToNext())
	    			{ 
	    				receivedData[0][i] += (double)c.getInt(StatisticalDataColumns.RUN_TIME.ordinal())/3600.0;
	    	        	receivedData[1][i] += output.convertValue(c.getDouble(StatisticalDataColumns.OUTPUT.ordinal()), Output.ValueType.VOLUME, false);
	    			}
	    			dataOfMonth = true;
	    			
	    		} else {
	    			receivedData[0][i] = 0.0;
	    			receivedData[1][i] = 0.0;
	    		}
				
				c.close();	
				
    		}	    		
			
    	} catch (SQLiteException e) {
    	    Log.e("Database ", "Exception: "+e.getMessage(), e); 
    	    return receivedData;
    	}
    	
		return receivedData;
	}
	
	public static boolean getBooleanDataOfMonth () {
    	return dataOfMonth;
    }
	
	/**
	 * Returns one point per calendar month, from the newest stored month back to the oldest, each
	 * with summed volume and energy. Months inside that span without rows still appear, with
	 * zeros. An empty statistical table instead yields seven months of random demo points for
	 * pumpType 1, 3 or 4, newest first from the current month, and an empty list for any other
	 * type.
	 */
	public List<PerformanceDataPoint> queryAllDaysArray (String dataBaseName, boolean isMetric, int pumpType) {

		// 'MMyyyy' is both the label of each point and the format the loop parses to step back one
		// month, e.g. 032023.
		SimpleDateFormat df = new SimpleDateFormat("MMyyyy", Locale.US);
    	List<PerformanceDataPoint> receivedData = new ArrayList<PerformanceDataPoint>();
    	Output output = new Output(isMetric, false);
    	String queryString;
    	Date date = null;
    	Cursor c;

    	// Ordering by year and then month puts the oldest month on the first row and the newest on
    	// the last. The two cursor positions below read exactly those.
    	queryString = "select * from "+statisticalTableName(dataBaseName)+" order by "+StatisticalData.YEAR+", "+StatisticalData.MONTH;
    		
    	// One transaction spans all the month queries. Only reads happen inside it, so marking it
    	// successful at the end changes no data.
    	db.beginTransaction();
        c = db.rawQuery( queryString, null );
        c.moveToFirst();
        if(c.getCount() > 0) {  
        	
        	// define text string of the first month and parse it ordered to get a date object
	    	int yearEarliest = c.getInt(StatisticalDataColumns.YEAR.ordinal());
	    	int monthEarliest = c.getInt(StatisticalDataColumns.MONTH.ordinal());
	    	// Stored years count from 2000, hence +2000 when building the label and -2000 when
	    	// stepping back.
	    	String yearEarliestString = String.valueOf(yearEarliest+2000);
	    	String sDateEarliest = String.format(Constant.LOCALE_US, "%02d", monthEarliest)+yearEarliestString;		    			
			try {
				date = df.parse(sDateEarliest); 
			} 
			catch (ParseException e) {
				Log.e("Database ", "Exception: "+e.getMessage(), e); 
			}
		    			
			// define text string of the last month
	        c.moveToLast();
	        int yearLatest = c.getInt(StatisticalDataColumns.YEAR.ordinal());
	    	int monthLatest = c.getInt(StatisticalDataColumns.MONTH.ordinal());
	    	c.close();
	    	
	    	// firstMonth stays true until the month just added equals the earliest month. Stepping
	    	// back one month at a time from the latest always reaches it, because the earliest
	    	// month comes from the same ordered table.
	    	boolean firstMonth = true;
	    	double output_m3 = 0;
	    	double energy_kWh = 0;
	    	
	    	// loop through all months from last to first and add respective values to result list
	    	while (firstMonth)
	    	{
	    		try {
		    		String yearLatestString = String.valueOf(yearLatest+2000);
			    	String sDateLatest = String.format(Constant.LOCALE_US, "%02d", monthLatest)+yearLatestString;		    			
					try {
						date = df.parse(sDateLatest); 
					} 
					catch (ParseException e) {
						Log.e("Database ", "Exception: "+e.getMessage(), e); 
					}
					
					// get statistical data
					queryString = "select * from "+statisticalTableName(dataBaseName)+" where ( "+StatisticalData.YEAR+" = "
				    		+yearLatest+" ) and ( "+StatisticalData.MONTH+" = "+monthLatest+" )";
					// Reset for each month so that a month without rows reports 0, not the
					// previous month's totals.
					energy_kWh = 0;
					output_m3 = 0;
				    c = db.rawQuery( queryString, null );
					c.moveToFirst();
					if(c.getCount() > 0) {  
					
						// Energy is summed as stored with no unit conversion; only volume goes
						// through Output.
						energy_kWh = c.getDouble(StatisticalDataColumns.ENERGY.ordinal());
						output_m3  = output.convertValue(c.getDouble(StatisticalDataColumns.OUTPUT.ordinal()), Output.ValueType.VOLUME, false);
					
						// sum up all entries of this month
						while (c.moveToNext()) {
							energy_kWh += c.getDouble(StatisticalDataColumns.ENERGY.ordinal());
							output_m3 += output.convertValue(c.getDouble(StatisticalDataColumns.OUTPUT.ordinal()), Output.ValueType.VOLUME, false);
						}
				   	} 
					
					// round output value
					if (output_m3<9.5) 
						output_m3 = Double.parseDouble(twoDecimal.format(output_m3));
					else if (output_m3 >= 9.5 && output_m3 < 99.5)
						output_m3 = Double.parseDouble(oneDecimal.format(output_m3));
					else if (output_m3 >= 99.5 && output_m3 < 9999.5)
						output_m3 = Double.parseDouble(noDecimal.format(output_m3));
					else
						output_m3 = Double.parseDouble(bigNumber.format(output_m3));
					
					// The rounding just above keeps about three significant figures. Below 9.5 it
					// keeps two decimals (3.14159 → 3.14), up to 99.5 one decimal (45.678 → 45.7),
					// up to 9999.5 none (1234.6 → 1235), and above that up to three decimals.
					c.close();	 			
					// Points are added from the newest month down, so the list runs backwards in
					// time.
					receivedData.add(new PerformanceDataPoint(sDateLatest,output_m3,energy_kWh, "Flow ["+output.outputString(0.0, Output.ValueType.VOLUME, false, true)+"]"));
					
					// Tested after the add, so the earliest month is included before the loop
					// ends.
					if (yearLatest == yearEarliest && monthLatest == monthEarliest) firstMonth = false;
							
			    	// Calendar handles the year change: stepping back from 012023 gives 122022.
			    	Calendar c2 = Calendar.getInstance(); 
			    	c2.setTime(date);
			    	c2.add(Calendar.MONTH, -1);
			    	String sDate = df.format(c2.getTime());
			    	monthLatest = Integer.parseInt(sDate.substring(0, 2));
					yearLatest = Integer.parseInt(sDate.substring(2, 6))-2000;
					
	    		} catch (SQLiteException e) {
	    			// On a database error the loop stops, and the points gathered so far are
	    			// returned after the transaction ends.
	    			c.close();
	        	    Log.e("Database ", "Exception: "+e.getMessage(), e); 
	        	    break;
	    		}
	    	}
        } else { // generate random demo data
        	c.close();
        	Calendar c2 = Calendar.getInstance();
        	Random rand = new Random();
        	// The seven demo months run newest first from the current month. Random is unseeded,
        	// so the values differ on every call.
        	if (pumpType == 1 || pumpType == 3) {
	        	int randomNumber;
	        	for (int i=0; i<7;i++) {
					randomNumber=rand.nextInt(300);
					String sDate = df.format(c2.getTime());
					String yearTempString = String.valueOf(Integer.parseInt(sDate.substring(2, 6)));
					sDate = String.format(Constant.LOCALE_US, "%02d", Integer.parseInt(sDate.substring(0, 2)))+yearTempString;
					receivedData.add(new PerformanceDataPoint(sDate,randomNumber+300,1.0*randomNumber*100 + 250000, "Flow ["+output.outputString(0.0, Output.ValueType.VOLUME, false, true)+"]"));
					c2.add(Calendar.MONTH, -1);	    						
				}	
	        } else if (pumpType == 4) {
	        	int randomNumber;
	        	for (int i=0; i<7;i++) {
					randomNumber=rand.nextInt(2000);
					String sDate = df.format(c2.getTime());
					String yearTempString = String.valueOf(Integer.parseInt(sDate.substring(2, 6)));
					sDate = String.format(Constant.LOCALE_US, "%02d", Integer.parseInt(sDate.substring(0, 2)))+yearTempString;
					receivedData.add(new PerformanceDataPoint(sDate,randomNumber+3000,1.0*randomNumber*100 + 1600000, "Flow ["+output.outputString(0.0, Output.ValueType.VOLUME, false, true)+"]"));
					c2.add(Calendar.MONTH, -1);	    						
				}	
	        }
        }

        // Reached on both branches, so the transaction always ends marked successful.
        db.setTransactionSuccessful(); 
        db.endTransaction();
    	
		return receivedData;	
	}
	
	/**
	 * Returns `days` daily points ending on the chart day, newest first, each with summed energy
	 * and converted volume. It steps back one calendar day at a time, so Calendar handles month
	 * and year boundaries. For a nonzero pumpBoxNumber, the stored values are replaced by
	 * DemoPump's seven-day arrays when days is 7 and by its thirty-day arrays otherwise. Those
	 * arrays are indexed by slot i, so they need at least `days` entries.
	 */
	public List<PerformanceDataPoint> queryLastDaysArray (ChartEngine.ChartDatum chartDatum, String dataBaseName, boolean isMetric, int days, int pumpBoxNumber) {		
		
		DemoPump demoPump = new DemoPump(pumpBoxNumber);
    	SimpleDateFormat df = new SimpleDateFormat("ddMMyyyy", Locale.US);
    	List<PerformanceDataPoint> receivedData = new ArrayList<PerformanceDataPoint>();
    	// Slot i counts down from days-1: slot days-1 is the chart day and slot 0 the oldest day.
    	// The list is filled in loop order, newest first.
    	double [][] receivedDataValues = new double [2][days];
    	Output output = new Output(isMetric, false);
    	int day = chartDatum.getDay();
    	int month = chartDatum.getMonth();
    	// The same +10 year offset as every other ChartDatum query; the -2000 step below keeps
    	// year on that stored scale.
    	int year = chartDatum.getYear()+10;
    	Date date;
    	Cursor c;

    	for (int i = days-1; i>= 0 ; i--) {			    	
			try {
				
				// energy is stored in [0], output in [1]
				String queryString = "select * from "+statisticalTableName(dataBaseName)+" where ( "+StatisticalData.YEAR+" = "
	    				+(year)+" ) and ( "+StatisticalData.MONTH+" = "+month+" ) and ( "+StatisticalData.DAY+" = "+day+" )";
				
		    	// A 'ddMMyyyy' label such as 07042023. The same string is parsed to find the
		    	// previous day.
		    	String sDate = String.format(Constant.LOCALE_US, "%02d", day) + String.format(Constant.LOCALE_US, "%02d", month) + String.valueOf(year+2000);
		    	try {
		    		date = df.parse(sDate); 
				} 
				catch (ParseException e) {
					Log.e("Database ", "Exception: "+e.getMessage(), e);
					date = null;
				}

		    	c = db.rawQuery( queryString, null );
				c.moveToFirst();
				if(c.getCount() > 0) { // data is available!			

					// insert energy and output into the temparray for the first time!
					receivedDataValues[0][i] = c.getDouble(StatisticalDataColumns.ENERGY.ordinal());
		    		receivedDataValues[1][i] = output.convertValue(c.getDouble(StatisticalDataColumns.OUTPUT.ordinal()), Output.ValueType.VOLUME, false);
					
		    		// add further energy and output values
		    		while (c.moveToNext())
					{
					   	receivedDataValues[0][i] += c.getDouble(StatisticalDataColumns.ENERGY.ordinal());
		    			receivedDataValues[1][i] += output.convertValue(c.getDouble(StatisticalDataColumns.OUTPUT.ordinal()), Output.ValueType.VOLUME, false);
					}
		    		
				} else { // no statistical data available!
					receivedDataValues[0][i] = 0.0;
					receivedDataValues[1][i] = 0.0;
	        	}
				
	    		// round output value
				if (receivedDataValues[1][i]<9.5)
					receivedDataValues[1][i] = Double.parseDouble(twoDecimal.format(receivedDataValues[1][i]));
    			else if (receivedDataValues[1][i] >= 9.5 && receivedDataValues[1][i] < 99.5)
    				receivedDataValues[1][i] = Double.parseDouble(oneDecimal.format(receivedDataValues[1][i]));
    			else if (receivedDataValues[1][i] >= 99.5 && receivedDataValues[1][i] < 9999.5)
    				receivedDataValues[1][i] = Double.parseDouble(noDecimal.format(receivedDataValues[1][i]));
				else
					receivedDataValues[1][i] = Double.parseDouble(bigNumber.format(receivedDataValues[1][i]));
	    		
    			
    			// demo pumps use the predefined demo values
        		if(!(pumpBoxNumber==0)) {
	    			// The rounding has already run, so demo values are used exactly as DemoPump
	    			// supplies them.
	    			if (days==7) {
	    				receivedDataValues[0][i] = demoPump.getSevenDaysEnergy()[i];
	    				receivedDataValues[1][i] = demoPump.getSevenDaysOutput()[i];
	    			} else {
	    				receivedDataValues[0][i] = demoPump.getThirtyDaysEnergy()[i];
	    				receivedDataValues[1][i] = demoPump.getThirtyDaysOutput()[i];
	    			}
	    		}
        		
	    		c.close(); 	
	    		
    			// Added in loop order, newest day first, while the value slots are filled from the
    			// end.
    			receivedData.add(new PerformanceDataPoint(sDate, receivedDataValues[1][i], receivedDataValues[0][i], "Flow ["+output.outputString(0.0, Output.ValueType.VOLUME, false, true)+"]"));
				
	    		// get date of previous day
	    	    Calendar c2 = Calendar.getInstance(); 
	    	    c2.setTime(date);
	    	    // Example: one day back from 01032023 gives 28022023, which is split into day 28,
	    	    // month 2 and year 23.
	    	    c2.add(Calendar.DATE, -1);
	    	    sDate = df.format(c2.getTime());
	    	    
	    	    day = Integer.parseInt(sDate.substring(0, 2));
	    	    month = Integer.parseInt(sDate.substring(2, 4));
	    	    year = Integer.parseInt(sDate.substring(4, 8))-2000;
				
			} catch (SQLiteException e) {
        	    Log.e("Database ", "Exception: "+e.getMessage(), e); 
        	    break;
			}
    	}
		
		return receivedData;
	}
	
	/**
	 * Daily points for every day of the chart month in ascending order, labelled ddMMyyyy, with
	 * summed energy and rounded converted volume. An SQLiteException stops the loop and returns
	 * the days gathered so far.
	 */
	public List<PerformanceDataPoint> queryOneMonthArray (ChartEngine.ChartDatum chartDatum, String dataBaseName, boolean isMetric, int pumpBoxNumber) {		
		
		DemoPump demoPump = new DemoPump(pumpBoxNumber);
    	List<PerformanceDataPoint> receivedData = new ArrayList<PerformanceDataPoint>();
    	// The array length is the month's day count, the same bound the loop uses, so slot i is
    	// day i+1.
    	double [][] receivedDataValues = new double [2][SecurityUtils.monthofDay(chartDatum.getYear(), chartDatum.getMonth())];
    	Output output = new Output(isMetric, false);
    	int year = chartDatum.getYear()+10;
    	int month = chartDatum.getMonth();	
    	Cursor c;

    	for (int i = 0; i<SecurityUtils.monthofDay(chartDatum.getYear(), chartDatum.getMonth()); i++) {			    	
			try {
				
				// energy is stored in [0], output in [1]
				String sDate = String.format(Constant.LOCALE_US, "%02d", i+1) + String.format(Constant.LOCALE_US, "%02d", month) + String.valueOf(year+2000);		
				String queryString = "select * from "+statisticalTableName(dataBaseName)+
		        		" where ( "+StatisticalData.YEAR+" = "+(year)+" ) and ( "+
		        		StatisticalData.MONTH+" = "+month+" ) and ( "+StatisticalData.DAY+" = "+(i+1)+" )";
		    	c = db.rawQuery( queryString, null );
				c.moveToFirst();
				if(c.getCount() > 0) { 			

					// insert energy and output into the temparray for the first time!
					receivedDataValues[0][i] = c.getDouble(StatisticalDataColumns.ENERGY.ordinal());
		    		receivedDataValues[1][i] = output.convertValue(c.getDouble(StatisticalDataColumns.OUTPUT.ordinal()), Output.ValueType.VOLUME, false);
					
		    		// add further energy and output values
		    		while (c.moveToNext())
					{
				    	receivedDataValues[0][i] += c.getDouble(StatisticalDataColumns.ENERGY.ordinal());
		    			receivedDataValues[1][i] += output.convertValue(c.getDouble(StatisticalDataColumns.OUTPUT.ordinal()), Output.ValueType.VOLUME, false);
					}
		    		
				} else { // no statistical data available!
					receivedDataValues[0][i] = 0.0;
					receivedDataValues[1][i] = 0.0;
	        	}
				
	    		// round output value
				if (receivedDataValues[1][i]<9.5)
					receivedDataValues[1][i] = Double.parseDouble(twoDecimal.format(receivedDataValues[1][i]));
    			else if (receivedDataValues[1][i] >= 9.5 && receivedDataValues[1][i] < 99.5)
    				receivedDataValues[1][i] = Double.parseDouble(oneDecimal.format(receivedDataValues[1][i]));
    			else if (receivedDataValues[1][i] >= 99.5 && receivedDataValues[1][i] < 9999.5)
    				receivedDataValues[1][i] = Double.parseDouble(noDecimal.format(receivedDataValues[1][i]));
				else
					receivedDataValues[1][i] = Double.parseDouble(bigNumber.format(receivedDataValues[1][i]));
	    		
    			
    			// demo pumps use the predefined demo values
        		if(!(pumpBoxNumber==0)) {
	    			// Demo pumps use DemoPump's thirty-day arrays indexed by day, so those arrays
	    			// need as many entries as the month has days.
	    			receivedDataValues[0][i] = demoPump.getThirtyDaysEnergy()[i];
	    			receivedDataValues[1][i] = demoPump.getThirtyDaysOutput()[i];
	    		}
        		
	    		c.close(); 	
	    		
    			receivedData.add(new PerformanceDataPoint(sDate, receivedDataValues[1][i], receivedDataValues[0][i], "Flow ["+output.outputString(0.0, Output.ValueType.VOLUME, false, true)+"]"));
				
			} catch (SQLiteException e) {
        	    Log.e("Database ", "Exception: "+e.getMessage(), e); 
        	    break;
			}
    	}
		
		return receivedData;
	}
	
	/**
	 * Returns twenty-four hourly values for the chart day. Row 0 holds energy when energyFlag is
	 * set, otherwise run time in minutes (stored seconds / 60); row 1 holds the converted volume.
	 * Each hour is one query, and several rows for one hour are summed. An SQLiteException stops
	 * the loop and returns whatever was filled.
	 */
	public double [][] queryDayArray (ChartEngine.ChartDatum chartDatum, String dataBaseName, boolean isMetric, boolean energyFlag) {
		//initialize variables	
    	int hour = 0;
    	double [][] receivedData = new double [2][24];
    	Output output = new Output(isMetric, false);
    	Cursor c;
    	// Reset before the loop and set once any hour has a row; getBooleanDataOfDay reports it
    	// afterwards.
    	dataOfDay = false;
    	    	
    	try {
    		for (hour = 0; hour<24; hour++) {

    			c = db.rawQuery("select * from "+statisticalTableName(dataBaseName)+
    				    	" where ( "+StatisticalData.YEAR+" = "+(chartDatum.getYear()+10)+" ) and ( "+
    					StatisticalData.MONTH+" = "+(chartDatum.getMonth())+" ) and ( "+StatisticalData.DAY+" = "+(chartDatum.getDay())+" ) and ( "+
    						StatisticalData.HOUR+" = "+hour+" )", null );
    			c.moveToFirst();
    			
    			if(c.getCount() > 0) {
    				if (energyFlag) {
    					receivedData[0][hour] = c.getDouble(StatisticalDataColumns.ENERGY.ordinal());
    				} else {
        	        	// Example: 2700 stored seconds show as 45.0 minutes.
        	        	receivedData[0][hour] = (double)c.getInt(StatisticalDataColumns.RUN_TIME.ordinal())/60.0;
    				}
    				receivedData[1][hour] = output.convertValue(c.getDouble(StatisticalDataColumns.OUTPUT.ordinal()), Output.ValueType.VOLUME, false);
 			
	    			while (c.moveToNext()) {
	    				if (energyFlag) {
	    					receivedData[0][hour] += c.getDouble(StatisticalDataColumns.ENERGY.ordinal());
	    				} else {
	    					receivedData[0][hour] += (double)c.getInt(StatisticalDataColumns.RUN_TIME.ordinal())/60.0;
	    				}  
	    	        	receivedData[1][hour] += output.convertValue(c.getDouble(StatisticalDataColumns.OUTPUT.ordinal()), Output.ValueType.VOLUME, false);
	    			}
	    			dataOfDay = true;
        		
    			} else {
    				receivedData[0][hour] = 0.0;
        			receivedData[1][hour] = 0.0;
    			}
    			
    			c.close();	
    		}
    	} catch (SQLiteException e) {
    	    Log.e("Database ", "Exception: "+e.getMessage(), e); 
    	}

		return receivedData;	
	}
	
	public static boolean getBooleanDataOfDay () {
    	return dataOfDay;
    }
	
	/**
	 * Returns the chosen column for one hour as 3600 per-second slots. Each historical row,
	 * converted by Output for the given value type, is placed at minute × 60 + second: 12:30 goes
	 * to slot 750. A later row for the same second overwrites an earlier one. The column is taken
	 * by ordinal from a select *, so Global.HistoricalDataColumns must match the table's column
	 * order.
	 */
	public double [] queryHourArray (Global.HistoricalDataColumns column, Output.ValueType valueType, ChartEngine.ChartDatum chartDatum, String dataBaseName, boolean isMetric) {

    	Cursor c; 
		// Holds 3600, one slot per second of the hour.
		int millis = 60*60;
		double [] receivedData = new double [millis];	
		// -1.0 marks a second with no sample; a converted value of exactly -1.0 would look the
		// same.
		Arrays.fill(receivedData, -1.0);
		Output output = new Output(isMetric, false);

		try {
	        c = db.rawQuery("select * from "+historicalTableName(dataBaseName)
	        		+" where ( "+HistoricalData.YEAR+" = "+(chartDatum.getYear()+10)+" ) and ( "+
	        		HistoricalData.MONTH+" = "+(chartDatum.getMonth())+" ) and ( "+HistoricalData.DAY+" = "+chartDatum.getDay()+" ) and ( "+HistoricalData.HOUR+" = "+(chartDatum.getHour())+" ) ", null );
	        c.moveToFirst();
	        // With no rows for that hour, every slot stays -1.0.
	        if(c.getCount() > 0) {
	        	// first value writing  
	        	receivedData[c.getInt(Global.HistoricalDataColumns.MINUTE.ordinal())*60+c.getInt(Global.HistoricalDataColumns.SECOND.ordinal())] = output.convertValue(c.getDouble(column.ordinal()), valueType, false);
	        	// all other writings are added to the array
	        	while (c.moveToNext()) {   
	        		// A row whose minute or second lies outside 0 to 59 would index past the
	        		// array, and the ArrayIndexOutOfBoundsException is not caught by the
	        		// SQLiteException handler.
	        		receivedData[c.getInt(Global.HistoricalDataColumns.MINUTE.ordinal())*60+c.getInt(Global.HistoricalDataColumns.SECOND.ordinal())] = output.convertValue(c.getDouble(column.ordinal()), valueType, false);
	        		// The query has no ORDER BY. Reading stops after the first row stamped 59:59
	        		// in cursor order, and later rows are ignored.
	        		if(c.getInt(Global.HistoricalDataColumns.MINUTE.ordinal())==59 && c.getInt(Global.HistoricalDataColumns.SECOND.ordinal())==59)
	        			break;
	        	} 
	        	
	        }
	        c.close();
		} catch (SQLiteException e) {
    	    Log.e("Database ", "Exception: "+e.getMessage(), e); 
		}

		return receivedData;
	}
	
	/**
	 * Covers the single chart hour that queryHourArray covers and returns a flat list with four
	 * points per historical row: voltage, current, flow and speed. Each point holds its value in
	 * its own argument slot, with zeros elsewhere. Timestamps are H:M:S without padding, e.g.
	 * 9:5:7.
	 */
	public List<StoredDataPoint> queryStoredDailyArray (ChartEngine.ChartDatum chartDatum, String dataBaseName, boolean isMetric) {
    	List<StoredDataPoint> receivedData = new ArrayList<StoredDataPoint>();
    	Cursor c;
		Output output = new Output(isMetric, false);

		try {
	        c = db.rawQuery("select * from "+historicalTableName(dataBaseName)
	        		+" where ( "+HistoricalData.YEAR+" = "+(chartDatum.getYear()+10)+" ) and ( "+
	        		HistoricalData.MONTH+" = "+(chartDatum.getMonth())+" ) and ( "+HistoricalData.DAY+" = "+chartDatum.getDay()+" ) and ( "+HistoricalData.HOUR+" = "+(chartDatum.getHour())+" ) ", null );
	        c.moveToFirst();
	        if(c.getCount() > 0) {
	        	String timestamp = "";
	        	// first value writing  
	        	timestamp = c.getInt(Global.HistoricalDataColumns.HOUR.ordinal())+":"+c.getInt(Global.HistoricalDataColumns.MINUTE.ordinal())+":"+c.getInt(Global.HistoricalDataColumns.SECOND.ordinal());
	        	// The argument position tells the kinds apart: voltage is the third argument,
	        	// current the fourth, flow the fifth and speed the sixth.
	        	receivedData.add(new StoredDataPoint("voltage", timestamp, output.convertValue(c.getDouble(Global.HistoricalDataColumns.INPUT_VOLTAGE.ordinal()), Output.ValueType.VOLTAGE_DC, false), 0.0, 0.0, 0.0, 0.0));
				receivedData.add(new StoredDataPoint("current", timestamp, 0.0, output.convertValue(c.getDouble(Global.HistoricalDataColumns.INPUT_CURRENT.ordinal()), Output.ValueType.CURRENT_DC, false), 0.0, 0.0, 0.0));
				receivedData.add(new StoredDataPoint("flow", timestamp, 0.0, 0.0, output.convertValue(c.getDouble(Global.HistoricalDataColumns.FLOW_RATE.ordinal()), Output.ValueType.FLOW_RATE, false), 0.0, 0.0));
				receivedData.add(new StoredDataPoint("speed", timestamp, 0.0, 0.0, 0.0, output.convertValue(c.getDouble(Global.HistoricalDataColumns.MOTOR_SPEED.ordinal()), Output.ValueType.ROTATIONAL_SPEED, false), 0.0));
	        		
	        	// all other writings are added to the array
	        	while (c.moveToNext()) {
	        		timestamp = c.getInt(Global.HistoricalDataColumns.HOUR.ordinal())+":"+c.getInt(Global.HistoricalDataColumns.MINUTE.ordinal())+":"+c.getInt(Global.HistoricalDataColumns.SECOND.ordinal());
	        		receivedData.add(new StoredDataPoint("voltage", timestamp, output.convertValue(c.getDouble(Global.HistoricalDataColumns.INPUT_VOLTAGE.ordinal()), Output.ValueType.VOLTAGE_DC, false), 0.0, 0.0, 0.0, 0.0));
					receivedData.add(new StoredDataPoint("current", timestamp, 0.0, output.convertValue(c.getDouble(Global.HistoricalDataColumns.INPUT_CURRENT.ordinal()), Output.ValueType.CURRENT_DC, false), 0.0, 0.0, 0.0));
					receivedData.add(new StoredDataPoint("flow", timestamp, 0.0, 0.0, output.convertValue(c.getDouble(Global.HistoricalDataColumns.FLOW_RATE.ordinal()), Output.ValueType.FLOW_RATE, false), 0.0, 0.0));
					receivedData.add(new StoredDataPoint("speed", timestamp, 0.0, 0.0, 0.0, output.convertValue(c.getDouble(Global.HistoricalDataColumns.MOTOR_SPEED.ordinal()), Output.ValueType.ROTATIONAL_SPEED, false), 0.0));
	        	} 
	        }
	        c.close();
		} catch (SQLiteException e) {
    	    Log.e("Database ", "Exception: "+e.getMessage(), e); 
		}

		return receivedData;
	}
	
	/**
	 * Copies the stored status of one communicator into a Bundle keyed by Global constants. The
	 * reads run whatever moveToFirst returned, so a row for mac must exist. With several rows for
	 * one mac, the first is used. The name and v2_comm_name columns are not copied.
	 */
	public Bundle queryCommunicatorStoredData (String mac) {
    	Bundle recievedData = new Bundle();
    	// mac is passed as a bound argument, so colons and other characters in it need no quoting.
    	Cursor c = db.rawQuery("select * from commconnections where ( "+CommConnections.MAC+" = ? )", new String[] { mac } );
        c.moveToFirst();
        
        recievedData.putInt(Global.COMM_ACTUAL_BATTERY_STATUS, c.getInt(CommConnectionsColumns.BATTERY_STATE.ordinal()));
        recievedData.putDouble(Global.COMM_ACTUAL_OPEN_CIRCUIT_VOLTAGE, c.getDouble(CommConnectionsColumns.SOLAR_SUPPLY.ordinal()));
        recievedData.putInt(Global.COMM_ACTUAL_DEVICE_TEMPERATURE, c.getInt(CommConnectionsColumns.DEVICE_TEMPERATURE.ordinal()));
        recievedData.putInt(Global.COMM_ONSITE_NETWORK_CONNECTION, c.getInt(CommConnectionsColumns.NETWORK_CONNECTION.ordinal()));
        recievedData.putInt(Global.COMM_ONSITE_SERVER_CONNECTION, c.getInt(CommConnectionsColumns.SERVER_CONNECTION.ordinal()));
        recievedData.putInt(Global.COMM_STATUS_NETWORK_SIGNAL, c.getInt(CommConnectionsColumns.GSM_QUALITY.ordinal()));
        recievedData.putInt(Global.COMM_ONSITE_SIM_INSERTED, c.getInt(CommConnectionsColumns.SIM_INSERTED.ordinal()));
        recievedData.putInt(Global.COMM_ONSITE_CORRECT_SIM, c.getInt(CommConnectionsColumns.CORRECT_SIM.ordinal()));
        
        recievedData.putInt(Global.COMM_STATUS_PAIRED_DEVICES, c.getInt(CommConnectionsColumns.PAIRED_DEVICES.ordinal()));
        recievedData.putString(Global.COMM_PUMP_1, c.getString(CommConnectionsColumns.BLUETOOTH_DEVICE_1.ordinal()));
        recievedData.putString(Global.COMM_PUMP_2, c.getString(CommConnectionsColumns.BLUETOOTH_DEVICE_2.ordinal()));
        recievedData.putString(Global.COMM_PUMP_3, c.getString(CommConnectionsColumns.BLUETOOTH_DEVICE_3.ordinal()));
        recievedData.putString(Global.COMM_PUMP_4, c.getString(CommConnectionsColumns.BLUETOOTH_DEVICE_4.ordinal()));
        recievedData.putString(Global.COMM_PUMP_5, c.getString(CommConnectionsColumns.BLUETOOTH_DEVICE_5.ordinal()));
        recievedData.putString(Global.COMM_PUMP_6, c.getString(CommConnectionsColumns.BLUETOOTH_DEVICE_6.ordinal()));
        recievedData.putString(Global.COMM_PUMP_7, c.getString(CommConnectionsColumns.BLUETOOTH_DEVICE_7.ordinal()));
        recievedData.putString(Global.COMM_PUMP_8, c.getString(CommConnectionsColumns.BLUETOOTH_DEVICE_8.ordinal()));
        recievedData.putInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_1, c.getInt(CommConnectionsColumns.BLUETOOTH_SUCCESS_1.ordinal()));
        recievedData.putInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_2, c.getInt(CommConnectionsColumns.BLUETOOTH_SUCCESS_2.ordinal()));
        recievedData.putInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_3, c.getInt(CommConnectionsColumns.BLUETOOTH_SUCCESS_3.ordinal()));
        recievedData.putInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_4, c.getInt(CommConnectionsColumns.BLUETOOTH_SUCCESS_4.ordinal()));
        recievedData.putInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_5, c.getInt(CommConnectionsColumns.BLUETOOTH_SUCCESS_5.ordinal()));
        recievedData.putInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_6, c.getInt(CommConnectionsColumns.BLUETOOTH_SUCCESS_6.ordinal()));
        recievedData.putInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_7, c.getInt(CommConnectionsColumns.BLUETOOTH_SUCCESS_7.ordinal()));
        recievedData.putInt(Global.COMM_ONSITE_SUCCESSFUL_CONNECTION_8, c.getInt(CommConnectionsColumns.BLUETOOTH_SUCCESS_8.ordinal()));
        recievedData.putInt(Global.COMM_ONSITE_TOTAL_CONNECTION_1, c.getInt(CommConnectionsColumns.BLUETOOTH_TOTAL_1.ordinal()));
        recievedData.putInt(Global.COMM_ONSITE_TOTAL_CONNECTION_2, c.getInt(CommConnectionsColumns.BLUETOOTH_TOTAL_2.ordinal()));
        recievedData.putInt(Global.COMM_ONSITE_TOTAL_CONNECTION_3, c.getInt(CommConnectionsColumns.BLUETOOTH_TOTAL_3.ordinal()));
        recievedData.putInt(Global.COMM_ONSITE_TOTAL_CONNECTION_4, c.getInt(CommConnectionsColumns.BLUETOOTH_TOTAL_4.ordinal()));
        recievedData.putInt(Global.COMM_ONSITE_TOTAL_CONNECTION_5, c.getInt(CommConnectionsColumns.BLUETOOTH_TOTAL_5.ordinal()));
        recievedData.putInt(Global.COMM_ONSITE_TOTAL_CONNECTION_6, c.getInt(CommConnectionsColumns.BLUETOOTH_TOTAL_6.ordinal()));
        recievedData.putInt(Global.COMM_ONSITE_TOTAL_CONNECTION_7, c.getInt(CommConnectionsColumns.BLUETOOTH_TOTAL_7.ordinal()));
        recievedData.putInt(Global.COMM_ONSITE_TOTAL_CONNECTION_8, c.getInt(CommConnectionsColumns.BLUETOOTH_TOTAL_8.ordinal()));

        c.close();
		return recievedData;		
	}

	/**
	 * Table name for a device's raw samples: 'historical' followed by the device key with every
	 * colon removed, e.g. A1:B2 becomes historicalA1B2. Keys that differ only by colons share a
	 * table.
	 */
	public static String historicalTableName (String tableName) {
		return HistoricalData.TABLE_NAME + tableName.replace(":","");
	}
	
	/**
	 * The same rule with the 'statistical' prefix. Insert and chart code must derive both names
	 * from the same key to reach the same tables.
	 */
	public static String statisticalTableName (String tableName) {
		return StatisticalData.TABLE_NAME + tableName.replace(":","");
	}

	/**
	 * Writes or removes a device's connectionsV2 row, keyed by BTMacAddress. Removal deletes the
	 * row and every row of the device's historical and statistical tables, but leaves the tables
	 * in place. Otherwise it updates the matching row, and inserts values as a new row when
	 * nothing matched. The key is not added here, so a caller that may create a row puts
	 * BTMacAddress into values itself, as createDemoPumps does. A null key with removeFlag false
	 * does nothing.
	 */
	public void editConnection(ContentValues values, String BTMacAddress, boolean removeFlag) {
		
		if (removeFlag) { // remove entry

            // The literal 'BTMacAddress' is the same text as ConnectionsV2.V2_BT_MAC_ADDRESS; the
            // key value itself is a bound argument.
            db.delete("connectionsV2", "BTMacAddress=?", new String[] { BTMacAddress });
			
            try {
            	// A null where clause empties the table. If the historical table was never created
            	// the delete throws, the catch logs it, and the statistical delete in the same try
            	// is skipped too.
            	db.delete(historicalTableName(BTMacAddress), null, null);
                db.delete(statisticalTableName(BTMacAddress), null, null);
            } catch (Exception e) {
            	Log.e("Database ", "Exception: "+e.getMessage(), e); 
            }
			
		} else if (BTMacAddress != null){ // creates or edits
			// update returns the number of changed rows; fewer than one means no row had this key,
			// and only then is a row inserted.
			boolean result = ( db.update("connectionsV2", values, "BTMacAddress=?", new String[] { BTMacAddress }) ) < 1; // returns 0 when no row affected

			if (result) {
				db.insert("connectionsV2", null, values);
			}
		} 		
	}
	
	
	/**
	 * Removes each of the four demo devices whose historical table exists, using the same removal
	 * path as a real device. The emptied tables remain, so the existence test stays true and a
	 * later call repeats the deletes with no further effect.
	 */
	public void deleteDemoPumps () {
		if (doesTableExist(historicalTableName("DEMO_PUMP_ADDRESS"))) {
			editConnection(new ContentValues(), "DEMO_PUMP_ADDRESS", true);
        }
		if (doesTableExist(historicalTableName("DEMO_PUMP_ADDRESS_2"))) {
			editConnection(new ContentValues(), "DEMO_PUMP_ADDRESS_2", true);
        }	
		if (doesTableExist(historicalTableName("DEMO_PUMP_ADDRESS_3"))) {
			editConnection(new ContentValues(), "DEMO_PUMP_ADDRESS_3", true);
		}
		if (doesTableExist(historicalTableName("DEMO_PUMP_ADDRESS_4"))) {
			editConnection(new ContentValues(), "DEMO_PUMP_ADDRESS_4", true);
		}
	}
	
	// check if a table exists in database
	private boolean doesTableExist(String tableName) {
		// Counts sqlite_master entries whose tbl_name equals the name. Any entry tied to that
		// table, the table itself or an index on it, makes the result true.
		Cursor c=db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '"+tableName+"'", null);
		if(c!=null) {
			if(c.getCount()>0) {
				c.close();
				return true;
			}
			c.close();
		}
		return false;
	}
	
	/**
	 * The same update-or-insert pattern as editConnection, keyed by the mac column of
	 * commconnections. Removal deletes every row with that mac.
	 */
	public void editCommConnection(ContentValues values, String MAC, boolean removeFlag) {	
		if (removeFlag) {
            db.delete(CommConnections.TABLE_NAME, CommConnections.MAC+"=?", new String[] { MAC });			
		} else {
			// String.valueOf turns a null MAC into the text "null", so the update then looks for
			// that literal value.
			boolean result = ( db.update(CommConnections.TABLE_NAME, values, CommConnections.MAC+"=?", new String[] { String.valueOf(MAC) }) ) < 1; // returns 0 when no row affected
			if (result) db.insert(CommConnections.TABLE_NAME, null, values);
		} 		
	}
	
	/**
	 * Update-or-insert keyed by system_id; removal deletes every row with that id. The insert
	 * stores only what values contains, so a caller creating a system includes system_id there.
	 */
	public void editPumpSystems(ContentValues values, String systemID, boolean removeFlag) {	
		if (removeFlag) {
            db.delete(PumpSystems.TABLE_NAME, PumpSystems.SYSTEM_ID+"=?", new String[] { systemID });			
		} else {
			boolean result = ( db.update(PumpSystems.TABLE_NAME, values, PumpSystems.SYSTEM_ID+"=?", new String[] { String.valueOf(systemID) }) ) < 1; // returns 0 when no row affected
			if (result) db.insert(PumpSystems.TABLE_NAME, null, values);
		} 		
	}
	
   
	/**
	 * Writes two demo devices into connectionsV2 with fixed settings, keyed DEMO_PUMP_ADDRESS_3
	 * and DEMO_PUMP_ADDRESS_4. One ContentValues is reused, so the second device keeps every
	 * setting of the first except the fields written again before its save. editConnection updates
	 * on a matching key, so calling this again rewrites both rows rather than adding copies. No
	 * data tables are created here.
	 */
	public void createDemoPumps () {
		    		
		ContentValues updateCV = new ContentValues();  
		
		Integer cableLengthV2Value = 45;
        updateCV.put(ConnectionsV2.V2_CABLE_LENGTH_VALUE, cableLengthV2Value);        
		
		Integer cableV2Size = 40;
        updateCV.put(ConnectionsV2.V2_CABLE_SIZE_VALUE, cableV2Size);
        
        Boolean flowRateV2Available = true;
        // Boolean values go into the INTEGER flag columns and are stored as 1 and 0.
        updateCV.put(ConnectionsV2.V2_FLOW_METER_FLAG, flowRateV2Available);
        
        Integer flowRateV2Range = 10000;
        updateCV.put(ConnectionsV2.V2_FLOW_METER_RANGE, flowRateV2Range);
        
        Boolean pressureV2Available = true;
        updateCV.put(ConnectionsV2.V2_PRESSURE_SENSOR_FLAG, pressureV2Available);          
        
        Boolean pressure2V2Available = true;
        updateCV.put(ConnectionsV2.V2_PRESSURE_SENSOR2_FLAG, pressure2V2Available);          
        
        Integer analogInput1V2Range = 10;
        updateCV.put(ConnectionsV2.V2_DM_ANALOG_INPUT1_RANGE, analogInput1V2Range);        
        
        Integer analogInput2V2Range = 100;
        updateCV.put(ConnectionsV2.V2_DM_ANALOG_INPUT2_RANGE, analogInput2V2Range);
        
        Boolean pressureTDHOverrideFlag = true;
        updateCV.put(ConnectionsV2.V2_PRESSURE_TDH_OVERRIDE_FLAG, pressureTDHOverrideFlag);
        
        Boolean pressureTDHOverrideFlag2 = false;
        updateCV.put(ConnectionsV2.V2_PRESSURE_TDH_OVERRIDE_FLAG2, pressureTDHOverrideFlag2);
        
        Boolean pressureWLMFlag = false;
        updateCV.put(ConnectionsV2.V2_PRESSURE_WLM_FLAG, pressureWLMFlag);
        
        Boolean pressureWLMFlag2 = true;
        updateCV.put(ConnectionsV2.V2_PRESSURE_WLM_FLAG2, pressureWLMFlag2);
        
        Boolean pressureInputControlFlag = false;
        updateCV.put(ConnectionsV2.V2_PRESSURE_INPUT_CONTROL_FLAG, pressureInputControlFlag);
        
        Integer pressureControlInputValue1 = 15;
        updateCV.put(ConnectionsV2.V2_PRESSURE_INPUT_CONTROL_VALUE1, pressureControlInputValue1);
        
        Integer pressureControlInputValue2 = 40;
        updateCV.put(ConnectionsV2.V2_PRESSURE_INPUT_CONTROL_VALUE2, pressureControlInputValue2);
        
		Boolean speedLimitFlag = true;
        updateCV.put(ConnectionsV2.V2_SPEED_LIMIT_FLAG, speedLimitFlag);
        
        Boolean countdownTimerFlag = false;
        updateCV.put(ConnectionsV2.V2_COUNTDOWN_TIMER_FLAG, countdownTimerFlag);
        
        Integer timerOnValue = 60; // 1h
        updateCV.put(ConnectionsV2.V2_TIMER_ON_VALUE, timerOnValue);
        
        Integer timerOffValue = 5*60+30; //5h30m
        updateCV.put(ConnectionsV2.V2_TIMER_OFF_VALUE, timerOffValue);
        
        Boolean pumpOffFlag = false;
        updateCV.put(ConnectionsV2.V2_PUMP_OFF_FLAG, pumpOffFlag);

        Boolean clockTimerFlag = true;
        updateCV.put(ConnectionsV2.V2_CLOCK_TIMER_FLAG, clockTimerFlag);

        Boolean sunSwitchFlag = true;
        updateCV.put(ConnectionsV2.V2_SUNSWITCH_FLAG, sunSwitchFlag);
        
        Integer sampleRateValue = 5;
        updateCV.put(ConnectionsV2.V2_SAMPLE_RATE_VALUE, sampleRateValue);
        
        // Stored as an ordinal, so the value read back depends on the declaration order of
        // Global.constantValueSettings.
        Integer constantSetting = Global.constantValueSettings.NONE.ordinal();
        updateCV.put(ConnectionsV2.V2_CONSTANT_SETTING, constantSetting);
        
        Double setpoint = 6.0;
        updateCV.put(ConnectionsV2.V2_SET_POINT_VALUE, setpoint);
        
        Float pidKpValue = 1f;
        updateCV.put(ConnectionsV2.V2_PID_KP_VALUE, pidKpValue);
        
        Integer amountSetting = 0;
        updateCV.put(ConnectionsV2.V2_AMOUNT_SETTING, amountSetting);
        
        Integer amountValue = 1000;
        updateCV.put(ConnectionsV2.V2_AMOUNT_VALUE, amountValue);
        
        // The source columns also hold ordinals, here of Global.source.
        Integer pressureControlSource = Global.source.INPUT_2.ordinal();
        updateCV.put(ConnectionsV2.V2_PRESSURE_CONTROL_SOURCE, pressureControlSource);
        
        Integer constantValueSource = Global.source.NO_SOURCE.ordinal();
        updateCV.put(ConnectionsV2.V2_CONSTANT_VALUE_SOURCE, constantValueSource);        
        
        Integer sunSensorSerialNo = 52710655;
        updateCV.put(ConnectionsV2.V2_SUNSENSOR_SERIAL_NO, sunSensorSerialNo);
        
        Integer sunswitchSettings = 1;
        updateCV.put(ConnectionsV2.V2_SUNSWITCH_SETTINGS, sunswitchSettings);
        
        Integer pumpNo = 5065;
        updateCV.put(ConnectionsV2.V2_PUMP_NO, pumpNo);
        
        String pumpName = "PS2 Demo";
        updateCV.put(ConnectionsV2.V2_PUMP_NAME, pumpName);
        
        Integer pumpId = 12121212;
        updateCV.put(ConnectionsV2.V2_PUMP_ID, pumpId);
        
        Integer deviceClass = 4;
        updateCV.put(ConnectionsV2.DEVICE_CLASS, deviceClass);
        
        String dmVersion = "1.52";
        updateCV.put(ConnectionsV2.V2_DM_SOFTWARE_VERSION, dmVersion);
        
        String btMacAddress = "DEMO_PUMP_ADDRESS_3";
        updateCV.put(ConnectionsV2.V2_BT_MAC_ADDRESS, btMacAddress);
        
        String pumpVersion = "1.52";
        updateCV.put(ConnectionsV2.V2_PUMP_SOFTWARE_VERSION, pumpVersion);
        
        Integer speedLimitValue = 2400;
        updateCV.put(ConnectionsV2.V2_SPEED_LIMIT_VALUE, speedLimitValue);
     	
        Integer protocolGeneration = 2;
        updateCV.put(ConnectionsV2.V2_PROTOCOL_GENERATION, protocolGeneration);
        
        // values already carries BTMacAddress, so when no row matches, the inserted row can be
        // found again by later updates.
        editConnection(updateCV, btMacAddress, false);
        
        // create PSK2 demo pump
        pumpNo = 529;
        updateCV.put(ConnectionsV2.V2_PUMP_NO, pumpNo);
        
        pumpName = "PSK2 SmartSolution Demo";
        updateCV.put(ConnectionsV2.V2_PUMP_NAME, pumpName);
        
        pumpId = 12121213;
        updateCV.put(ConnectionsV2.V2_PUMP_ID, pumpId);
        
        deviceClass = 3;
        updateCV.put(ConnectionsV2.DEVICE_CLASS, deviceClass);
        
        dmVersion = "4.35";
        updateCV.put(ConnectionsV2.V2_DM_SOFTWARE_VERSION, dmVersion);
        
        btMacAddress = "DEMO_PUMP_ADDRESS_4";
        updateCV.put(ConnectionsV2.V2_BT_MAC_ADDRESS, btMacAddress);
        
        pumpVersion = "2.30";
        updateCV.put(ConnectionsV2.V2_PUMP_SOFTWARE_VERSION, pumpVersion);
    
        speedLimitValue = 50;
        updateCV.put(ConnectionsV2.V2_SPEED_LIMIT_VALUE, speedLimitValue);
        
        // Written again with the same generation value. Every other setting of the first demo
        // device carries over unchanged.
        updateCV.put(ConnectionsV2.V2_PROTOCOL_GENERATION, protocolGeneration);
             	
        editConnection(updateCV, btMacAddress, false);
        
	}

	/**
	 * Closes the shared static handle, which every instance and every getDatabase caller uses.
	 */
	public void closeDatabase () {
		db.close();
	}

	/**
	 * Column names of the whitelist table. The CREATE order in onCreate, not the order of these
	 * constants, fixes the positions WhiteListColumns reads.
	 */
	public static final class WhiteList implements BaseColumns {
		public static final String DEVICE_ID = "deviceId";
		public static final String RIGHTBYTE1 = "rightByte1";
		public static final String RIGHTBYTE10 = "rightByte10";
		public static final String RIGHTBYTE11 = "rightByte11";
		public static final String RIGHTBYTE12 = "rightByte12";
		public static final String RIGHTBYTE2 = "rightByte2";
		public static final String RIGHTBYTE3 = "rightByte3";
		public static final String RIGHTBYTE4 = "rightByte4";
		public static final String RIGHTBYTE5 = "rightByte5";
		public static final String RIGHTBYTE6 = "rightByte6";
		public static final String RIGHTBYTE7 = "rightByte7";
		public static final String RIGHTBYTE8 = "rightByte8";
		public static final String RIGHTBYTE9 = "rightByte9";
		public static String TABLE_NAME = "whitelist";
		public static final String _ID = "_id";
	}

	/**
	 * Column names of the per-device statistical tables. TABLE_NAME is only the prefix that
	 * statisticalTableName extends with the device key.
	 */
	public static final class StatisticalData implements BaseColumns {
		public static final String DAY = "day";
		public static final String ENERGY = "energy";
		public static final String HOUR = "hour";
		public static final String MONTH = "month";
		public static final String NUMBER_CURRENTOVERLOAD = "numberCurrentoverload";
		public static final String NUMBER_LVD = "numberLvd";
		public static final String NUMBER_STARTS = "numberStarts";
		public static final String NUMBER_TANKFULL = "numberTankfull";
		public static final String NUMBER_TEMPOVERLOAD = "numberTempoverload";
		public static final String NUMBER_WELLDRY = "numberWelldry";
		public static final String OUTPUT = "output";
		public static final String RUN_TIME = "runTime";
		public static String TABLE_NAME = "statistical";
		public static final String YEAR = "year";
		public static final String _ID = "_id";
	}

	/**
	 * Column names of the per-device historical tables. TABLE_NAME is the prefix for
	 * historicalTableName, and column positions come from the CREATE and ALTER order in
	 * createDataTables.
	 */
	public static final class HistoricalData implements BaseColumns {
		public static final String ACTUAL_IRRADIATION = "irradiation";
		public static final String ADD_ANALOG_1 = "addAnalog1";
		public static final String ADD_ANALOG_2 = "addAnalog2";
		public static final String ANALOG_INPUT_SETTINGS_1 = "analogInputSettings1";
		public static final String ANALOG_INPUT_SETTINGS_2 = "analogInputSettings2";
		public static final String ANALOG_INPUT_VALUE_1 = "analogInputValue1";
		public static final String ANALOG_INPUT_VALUE_2 = "analogInputValue2";
		public static final String ATMO_PRESSURE = "atmoPressure";
		public static final String CABLE_LOSS = "cableLoss";
		public static final String CREDIT_LEFT = "creditLeft";
		public static final String DAY = "day";
		public static final String DIFFERENTIAL_VALUE = "differentialValue";
		public static final String ERROR_BYTE_1 = "errorByte1";
		public static final String ERROR_BYTE_2 = "errorByte2";
		public static final String ERROR_BYTE_3 = "errorByte3";
		public static final String ERROR_BYTE_4 = "errorByte4";
		public static final String ERROR_BYTE_5 = "errorByte5";
		public static final String EXPORTED_FLAG = "exportedFlag";
		public static final String FLOW_RATE = "flowRate";
		public static final String HOUR = "hour";
		public static final String INPUT_CURRENT = "inputCurrent";
		public static final String INPUT_VOLTAGE = "inputVoltage";
		public static final String IRRADIATION_LIMITATION = "irradiationLimitation";
		public static final String MINUTE = "minute";
		public static final String MONTH = "month";
		public static final String MOTOR_CURRENT = "motorCurrent";
		public static final String MOTOR_SPEED = "motorSpeed";
		public static final String OVERLOAD_CURRENT = "overloadCurrent";
		public static final String OVERLOAD_TEMPERATURE = "overloadTemperature";
		public static final String PCB_TEMPERATURE = "pcbTemperature";
		public static final String PRESSURE = "pressure";
		public static final String PRESSURE_CONTROL = "pressureControl";
		public static final String PSU_COOL_TEMPERATURE = "psuCoolTemperature";
		public static final String PSU_GRID_FREQUENCY = "psuGridFreq";
		public static final String PSU_PCB_TEMPERATURE = "psuPcbTemperature";
		public static final String PSU_VOLTAGE_L1 = "psuVoltageL1";
		public static final String PSU_VOLTAGE_L2 = "psuVoltageL2";
		public static final String PSU_VOLTAGE_L3 = "psuVoltageL3";
		public static final String PUMP_OFF_REASON_1 = "pumpOffReason1";
		public static final String PUMP_OFF_REASON_2 = "pumpOffReason2";
		public static final String PUMP_ON = "pumpOn";
		public static final String PWM = "pwm";
		public static final String PWM_TEMPERATURE = "pwmTemperature";
		public static final String SECOND = "second";
		public static final String SOURCE_LOW = "sourceLow";
		public static final String SPEED_SETTING = "speedSetting";
		public static final String SYSTEM_ON = "systemOn";
		public static String TABLE_NAME = "historical";
		public static final String TANK_FULL = "TankFull";
		public static final String TIME_INTERVAL = "timeInterval";
		public static final String TOTAL_DYNAMIC_HEAD = "totalDynamicHead";
		public static final String WATER_DETECTION = "waterDetection";
		public static final String YEAR = "year";
		public static final String _ID = "_id";
	}

	/**
	 * Column names of connectionsV2. V2_BT_MAC_ADDRESS, 'BTMacAddress', is the key that
	 * editConnection matches, written there as a literal.
	 */
	public static final class ConnectionsV2 implements BaseColumns {
		public static final String DEVICE_CLASS = "deviceClass";
		public static final String DM_LOCAL_TIME_DAY = "DMLocalTimeDay";
		public static final String DM_LOCAL_TIME_HOUR = "DMLocalTimeHour";
		public static final String DM_LOCAL_TIME_MINUTE = "DMLocalTimeMinute";
		public static final String DM_LOCAL_TIME_MONTH = "DMLocalTimeMonth";
		public static final String DM_LOCAL_TIME_SECOND = "DMLocalTimeSecond";
		public static final String DM_LOCAL_TIME_YEAR = "DMLocalTimeYear";
		public static final String TABLE_NAME = "connectionsV2";
		public static final String V2_ACTIVATE_UART_FLAG = "activateUartFlag";
		public static final String V2_AMOUNT_RESET_TIME = "amountResetTime";
		public static final String V2_AMOUNT_SETTING = "amountSetting";
		public static final String V2_AMOUNT_VALUE = "amountValue";
		public static final String V2_APPENDED_PUMP_TYPE = "appendedPumpType";
		public static final String V2_ATMOSPHERIC_INPUT_1_FLAG = "atmosphericInput1";
		public static final String V2_ATMOSPHERIC_INPUT_2_FLAG = "atmosphericInput2";
		public static final String V2_ATMOSPHERIC_POSSIBLE = "atmosphericPossible";
		public static final String V2_BATTERY_MODE_FLAG = "batteryModeFlag";
		public static final String V2_BATTERY_MODE_HIGH_RUN_FLAG = "batteryModeHighRun";
		public static final String V2_BINARY_OUPUT_SETTINGS = "binaryOutputSettings";
		public static final String V2_BT_MAC_ADDRESS = "BTMacAddress";
		public static final String V2_CABLE_LENGTH_VALUE = "cableLengthValue";
		public static final String V2_CABLE_SIZE_VALUE = "cableSize";
		public static final String V2_CLOCK_TIMER_FLAG = "clockTimerFlag";
		public static final String V2_CONSTANT_EVO_SETTINGS = "constantEvoSettings";
		public static final String V2_CONSTANT_MAX_ACCEPT_TIME = "constantMaxAcceptTime";
		public static final String V2_CONSTANT_MAX_RESTART_SETTINGS = "constantMaxRestartSettings";
		public static final String V2_CONSTANT_MAX_RESTART_VALUE = "constantMaxRestartValue";
		public static final String V2_CONSTANT_MAX_STOP_VALUE = "constantMaxStopValue";
		public static final String V2_CONSTANT_MIN_ACCEPT_TIME = "constantMinAcceptTime";
		public static final String V2_CONSTANT_MIN_RESTART_SETTINGS = "constantMinRestartSettings";
		public static final String V2_CONSTANT_MIN_RESTART_VALUE = "constantMinRestartValue";
		public static final String V2_CONSTANT_SETTING = "constantSetting";
		public static final String V2_CONSTANT_VALUE_SOURCE = "constantValueSource";
		public static final String V2_CONTROLLER_TYPE = "controllerType";
		public static final String V2_COUNTDOWN_TIMER_FLAG = "countdownTimerFlag";
		public static final String V2_CREDIT_MODE_FLAG = "creditMode";
		public static final String V2_CREDIT_MODE_SOURCE = "creditModeSource";
		public static final String V2_CURRENT_LIMIT_FLAG = "currentLimit";
		public static final String V2_CURRENT_LIMIT_VALUE = "currentLimitValue";
		public static final String V2_DAILY_AMOUNT_SOURCE = "dailyAmountSource";
		public static final String V2_DM_ANALOG_INPUT1_FACTOR = "DMAnalogInput1Factor";
		public static final String V2_DM_ANALOG_INPUT1_OFFSET = "DMAnalogInput1Offset";
		public static final String V2_DM_ANALOG_INPUT1_RANGE = "DMAnalogInput1Range";
		public static final String V2_DM_ANALOG_INPUT2_FACTOR = "DMAnalogInput2Factor";
		public static final String V2_DM_ANALOG_INPUT2_OFFSET = "DMAnalogInput2Offset";
		public static final String V2_DM_ANALOG_INPUT2_RANGE = "DMAnalogInput2Range";
		public static final String V2_DM_HARDWARE_VERSION = "DMHardwareVersion";
		public static final String V2_DM_SOFTWARE_VERSION = "DMSoftwareVersion";
		public static final String V2_FLOW_METER_FLAG = "flowMeterFlag";
		public static final String V2_FLOW_METER_RANGE = "flowMeterRange";
		public static final String V2_FLOW_METER_SWAP_UNIT_FLAG = "flowMeterSwapUnitFlag";
		public static final String V2_LEASING_MODE_ENABLED = "leasingModeEnabled";
		public static final String V2_LEASING_MODE_VALUE = "leasingModeValue";
		public static final String V2_MIN_SPEED_CHECK_FLAG = "minSpeedCheck";
		public static final String V2_MIN_SPEED_VALUE = "minSpeedValue";
		public static final String V2_MIN_SPEED_WAITING_TIME = "minSpeedWaitingTime";
		public static final String V2_MOTOR_TYPE = "motorCharacteristicType";
		public static final String V2_PID_KI_VALUE = "pidKiValue";
		public static final String V2_PID_KP_VALUE = "pidKpValue";
		public static final String V2_POWER_LIMIT_FLAG = "powerLimit";
		public static final String V2_POWER_LIMIT_VALUE = "powerLimitValue";
		public static final String V2_PRESSURE_CONTROL_2_DELAY = "pressureControl2Delay";
		public static final String V2_PRESSURE_CONTROL_DELAY = "pressureControlDelay";
		public static final String V2_PRESSURE_CONTROL_SOURCE = "pressureControlSource";
		public static final String V2_PRESSURE_INPUT_CONTROL_2_FLAG = "pressureInputControl2Flag";
		public static final String V2_PRESSURE_INPUT_CONTROL_2_VALUE1 = "pressureInputControl2Value1";
		public static final String V2_PRESSURE_INPUT_CONTROL_2_VALUE2 = "pressureInputControl2Value2";
		public static final String V2_PRESSURE_INPUT_CONTROL_FLAG = "pressureInputControlFlag";
		public static final String V2_PRESSURE_INPUT_CONTROL_VALUE1 = "pressureInputControlValue1";
		public static final String V2_PRESSURE_INPUT_CONTROL_VALUE2 = "pressureInputControlValue2";
		public static final String V2_PRESSURE_SENSOR2_FLAG = "pressureSensor2Flag";
		public static final String V2_PRESSURE_SENSOR_FLAG = "pressureSensorFlag";
		public static final String V2_PRESSURE_SWITCH_CONTROL_2_FLAG = "pressureSwitchControl2Flag";
		public static final String V2_PRESSURE_SWITCH_CONTROL_FLAG = "pressureSwitchControlFlag";
		public static final String V2_PRESSURE_TDH_OVERRIDE_FLAG = "pressureTDHOverrideFlag";
		public static final String V2_PRESSURE_TDH_OVERRIDE_FLAG2 = "pressureTDHOverrideFlag2";
		public static final String V2_PRESSURE_WLM_FLAG = "pressureWLMFlag";
		public static final String V2_PRESSURE_WLM_FLAG2 = "pressureWLMFlag2";
		public static final String V2_PROTOCOL_GENERATION = "protocolGeneration";
		public static final String V2_PUMP_HARDWARE_VERSION = "pumpHardwareVersion";
		public static final String V2_PUMP_ID = "pumpId";
		public static final String V2_PUMP_NAME = "pumpName";
		public static final String V2_PUMP_NO = "pumpNo";
		public static final String V2_PUMP_OFF_FLAG = "pumpOffFlag";
		public static final String V2_PUMP_SOFTWARE_VERSION = "pumpSoftwareVersion";
		public static final String V2_SAMPLE_RATE_VALUE = "sampleRate";
		public static final String V2_SET_POINT_VALUE = "setPointValue";
		public static final String V2_SMART_PSU_HARDWARE_VERSION = "smartPSUHardwareVersion";
		public static final String V2_SMART_PSU_PERMANENTLY_ON_FLAG = "smartPSUPermanentlyOnFlag";
		public static final String V2_SMART_PSU_RUNNING_VALUE = "smartPSURunningValue";
		public static final String V2_SMART_PSU_SMARTSTART_FLAG = "smartPSUSmartStartFlag";
		public static final String V2_SMART_PSU_SMARTSTART_VALUE = "smartPSUSmartStartValue";
		public static final String V2_SMART_PSU_SOFTWARE_VERSION = "smartPSUSoftwareVersion";
		public static final String V2_SMART_PSU_SPEED_LIMIT_FLAG = "smartPSUSpeedLimitFlag";
		public static final String V2_SMART_PSU_SPEED_LIMIT_VALUE = "smartPSUSpeedLimitValue";
		public static final String V2_SMART_PSU_STOP_VALUE = "smartPSUStopValue";
		public static final String V2_SMART_PSU_SUN_CONTROL_FLAG = "smartPSUSunControlFlag";
		public static final String V2_SMART_PSU_TIMER_CONTROL_FLAG = "smartPSUTimerControlFlag";
		public static final String V2_SPEED_LIMIT_FLAG = "speedLimitFlag";
		public static final String V2_SPEED_LIMIT_VALUE = "speedLimitValue";
		public static final String V2_SPEED_POTI_1_FLAG = "speedPoti1Flag";
		public static final String V2_SPEED_POTI_2_FLAG = "speedPoti2Flag";
		public static final String V2_STOP_FALSE_FLOW_PREVENTION = "stopFalseFlowPrevention";
		public static final String V2_STOP_VALUE = "stopValue";
		public static final String V2_SUNSENSOR_MODIFIER_VALUE = "sunsensorModifierValue";
		public static final String V2_SUNSENSOR_SERIAL_NO = "sunsensorSerialNo";
		public static final String V2_SUNSWITCH_FLAG = "sunswitchFlag";
		public static final String V2_SUNSWITCH_LIMIT_VALUE1 = "sunswitchLimitValue1";
		public static final String V2_SUNSWITCH_LIMIT_VALUE2 = "sunswitchLimitValue2";
		public static final String V2_SUNSWITCH_SETTINGS = "sunswitchSettings";
		public static final String V2_SURFACE_PUMP_FLAG = "surfacePumpFlag";
		public static final String V2_TANKFULL_DELAY_FLAG = "tankFullDelayFlag";
		public static final String V2_TDH_VALUE = "TDHValue";
		public static final String V2_TIMER_OFF_VALUE = "timerOffValue";
		public static final String V2_TIMER_ON_VALUE = "timerOnValue";
		public static final String V2_TIMESTAMP_0 = "timestamp_0";
		public static final String V2_TIMESTAMP_1 = "timestamp_1";
		public static final String V2_TIMESTAMP_2 = "timestamp_2";
		public static final String V2_TIMESTAMP_3 = "timestamp_3";
		public static final String _ID = "_id";
	}

	/**
	 * Column names of PumpSystems, keyed by system_id in editPumpSystems. system_content is
	 * declared MEDIUMTEXT, which SQLite treats as TEXT affinity because the name contains TEXT.
	 */
	public static final class PumpSystems implements BaseColumns {
		public static final String SYSTEM_CONTENT = "system_content";
		public static final String SYSTEM_ID = "system_id";
		public static final String SYSTEM_NAME = "system_name";
		public static final String TABLE_NAME = "PumpSystems";
		public static final String _ID = "_id";
	}

	/**
	 * Column names of commconnections. mac is the key used by editCommConnection and
	 * queryCommunicatorStoredData.
	 */
	public static final class CommConnections implements BaseColumns {
		public static final String BATTERY_STATE = "battery_state";
		public static final String BLUETOOTH_DEVICE_1 = "bluetooth_device_1";
		public static final String BLUETOOTH_DEVICE_2 = "bluetooth_device_2";
		public static final String BLUETOOTH_DEVICE_3 = "bluetooth_device_3";
		public static final String BLUETOOTH_DEVICE_4 = "bluetooth_device_4";
		public static final String BLUETOOTH_DEVICE_5 = "bluetooth_device_5";
		public static final String BLUETOOTH_DEVICE_6 = "bluetooth_device_6";
		public static final String BLUETOOTH_DEVICE_7 = "bluetooth_device_7";
		public static final String BLUETOOTH_DEVICE_8 = "bluetooth_device_8";
		public static final String BLUETOOTH_SUCCESS_1 = "bluetooth_success_1";
		public static final String BLUETOOTH_SUCCESS_2 = "bluetooth_success_2";
		public static final String BLUETOOTH_SUCCESS_3 = "bluetooth_success_3";
		public static final String BLUETOOTH_SUCCESS_4 = "bluetooth_success_4";
		public static final String BLUETOOTH_SUCCESS_5 = "bluetooth_success_5";
		public static final String BLUETOOTH_SUCCESS_6 = "bluetooth_success_6";
		public static final String BLUETOOTH_SUCCESS_7 = "bluetooth_success_7";
		public static final String BLUETOOTH_SUCCESS_8 = "bluetooth_success_8";
		public static final String BLUETOOTH_TOTAL_1 = "bluetooth_total_1";
		public static final String BLUETOOTH_TOTAL_2 = "bluetooth_total_2";
		public static final String BLUETOOTH_TOTAL_3 = "bluetooth_total_3";
		public static final String BLUETOOTH_TOTAL_4 = "bluetooth_total_4";
		public static final String BLUETOOTH_TOTAL_5 = "bluetooth_total_5";
		public static final String BLUETOOTH_TOTAL_6 = "bluetooth_total_6";
		public static final String BLUETOOTH_TOTAL_7 = "bluetooth_total_7";
		public static final String BLUETOOTH_TOTAL_8 = "bluetooth_total_8";
		public static final String CORRECT_SIM = "correct_sim";
		public static final String DEVICE_TEMPERATURE = "device_temperature";
		public static final String GSM_QUALITY = "gsm_quality";
		public static final String MAC = "mac";
		public static final String NAME = "name";
		public static final String NETWORK_CONNECTION = "network_connection";
		public static final String PAIRED_DEVICES = "paired_devices";
		public static final String SERVER_CONNECTION = "server_connection";
		public static final String SIM_INSERTED = "sim_inserted";
		public static final String SOLAR_SUPPLY = "solar_supply";
		public static final String TABLE_NAME = "commconnections";
		public static final String V2_COMM_NAME = "v2_comm_name";
		public static final String _ID = "_id";
	}
}
