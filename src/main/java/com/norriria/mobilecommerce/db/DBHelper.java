/*
 * Manages the app's single SQLite database file: it finds the file through shared preferences,
 * builds every table on first run, brings an older file's schema up to the current version, and
 * can swap in a copied database file. SetDB is the entry point. GetCurrentFile resolves the path;
 * a missing file gets the full current schema plus a version row, and an existing file is opened
 * and passed to upgrade. All schema work goes through the db field of the one instance returned by
 * Instance, so the static ctx must be set before SetDB runs. ReplaceDictionaries closes that
 * connection, copies a file with Move and reopens through SetDB, while testDB checks a candidate
 * file on the separate dbTest handle.
 */
package com.norriria.mobilecommerce.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.norriria.mobilecommerce.MCActivity;
import com.norriria.mobilecommerce.data.NameValueStructList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Holds one connection in db for the whole app; the CreateTable helpers and upgrade write through
 * it, so they only work after SetDB has opened it.
 */
public class DBHelper {

    /**
     * File name Move gives the copy in ReplaceDictionaries; the version row and testDB use the
     * literal "MC.sqlite" instead, so changing this field does not change that stamp.
     */
    public static String DB_NAME = "MC.sqlite";
    /**
     * Schema number a fresh file is stamped with and the bound upgrade climbs to. A schema change
     * needs a new case in upgrade for the old number, the matching column in the CreateTable
     * helper, and this raised by one.
     */
    private static int DB_VERSION = 31;
    private static DBHelper instance = null;
    /**
     * Set by SetDB and cleared by CloseDB; every CreateTable helper and upgrade use it, so they
     * need it open.
     */
    public SQLiteDatabase db = null;
    /**
     * Used only by testDB, so probing another file never touches the main connection.
     */
    public SQLiteDatabase dbTest = null;
    /**
     * Must be assigned before SetDB, GetCurrentFile or CreateTableUserData run, since they read
     * preferences and system services through it.
     */
    public static Context ctx = null;
    public static NameValueStructList paths = null;
    public static String DBDirectory = "MobileCommerce";

    /**
     * Creates the instance on the first call; later calls return the same object, so every caller
     * shares one db field.
     */
    public static DBHelper Instance()
    {
        if (instance == null)
        {
            instance = new DBHelper();
        }
        return instance;
    }

    /**
     * Closes and forgets the connection only when it is open; a null or already closed handle is
     * left as it is, so a second call does nothing.
     */
    public void CloseDB()
    {
        if(db != null)
        {
            if(db.isOpen())
            {
                db.close();
                db = null;
            }
        }
    }

    /**
     * Opens the database at the path held in preferences, building it from scratch when the file
     * is missing or bringing an existing file up to DB_VERSION.
     */
    public void SetDB()
    {
        File base = GetCurrentFile();


        //файл, соответственно,не существует

        if(!base.exists())
        {
            try {
                base.createNewFile();

                db = SQLiteDatabase.openOrCreateDatabase(base, null);

                // The version table is written first and stamped with DB_VERSION, so a later SetDB
                // on this file finds no step for upgrade to run; the helpers below already hold
                // every column the upgrade steps add to older files.
                db.execSQL("CREATE TABLE version (ver, num);");
                ContentValues newCon = new ContentValues();
                newCon.put("ver", "MC.sqlite");
                newCon.put("num", DB_VERSION);
                db.insert("version", null, newCon);

                //создаем с самого начала нашу таблицу
                CreateTableCashBox();
                CreateTableSklad();
                CreateTableCheckLog();
                CreateTableCheckTovar();
                CreateTableCheckExchangeLog();
                CreateTableCheckExchangeTovar();
                CreateTableInventoryLog();
                CreateTableInventoryTovar();
                CreateTableContragent();
                CreateTablePrihod();
                CreateTablePrihodTovar();
                CreateTableProduct();
                CreateTablePrices();
                CreateTableUserData();
                CreateTableCharacteristics();
                CreateTableUnit();
                CreateTableOrderLog();
                CreateTableOrderTovar();
                CreateTableProductFolder();
                CreateTableProductSubfolder();
                CreateTableCashier();
                CreateTableSerialNumbers();
            } catch (IOException e) {
                // Only the IOException from createNewFile is caught here; SQLite errors from the
                // table creation are unchecked and leave this method.
                e.printStackTrace();
            }
        }
        else
        {
            //если существует тогда проверка на обновления
            db = SQLiteDatabase.openOrCreateDatabase(base, null);
            // Runs every step between the stored number and DB_VERSION; a file already at
            // DB_VERSION is left unchanged.
            upgrade();
        }
    }

    /**
     * Stops the timer and closes the current connection, copies oldDB into newDB's directory under
     * DB_NAME, and only after a successful copy deletes the source and reopens. SetDB opens the
     * path stored in preferences, not newDB, so base_path has to point at the copy for it to be
     * the file opened. On a failed copy it returns false with both files kept and the connection
     * left closed.
     */
    public static boolean ReplaceDictionaries(String oldDB, String newDB)
    {
        File oldbase = new File(oldDB);

        MCActivity.stopTimer();

        // Closing first means no connection holds the file while it is copied and then deleted.
        Instance().CloseDB();

        //перенести данные из старой бд к новой, удалить старую, загрузить новую
        if(Move(oldbase, new File(newDB + "/" + DB_NAME)))
        {
            // The source is deleted only after Move reported success, so a failed copy never loses
            // it.
            oldbase.delete();
            Instance().SetDB();
            return true;
        }
        return false;
    }

    /**
     * Copies old to nav byte for byte and returns true when the whole copy finished; old itself is
     * not removed here. Any exception, including a missing source, gives false, and the target may
     * then hold a partial copy.
     */
    public static boolean Move(File old, File nav)
    {
        FileChannel sourceChannel = null;
        FileChannel destinationChannel = null;
        try
        {
            // A first move to the card finds no folder there yet.
            nav.getParentFile().mkdirs();
            // An existing target is replaced, so the copy always starts from an empty file.
            if(nav.exists())
            {
                nav.delete();
                nav.createNewFile();
            }

            sourceChannel = new FileInputStream(old).getChannel();
            destinationChannel = new FileOutputStream(nav).getChannel();

            // transferFrom may move fewer bytes than asked, so the loop resumes at the new
            // position until the full size is copied: for a 10 MB file whose first call moves 8
            // MB, the next call asks for the remaining 2 MB from offset 8 MB. An empty source
            // makes one call of length zero and ends.
            long position = 0;
            long count = sourceChannel.size();
            do {
                position += destinationChannel.transferFrom(sourceChannel, position, count - position);
            } while (position < count);
        } catch (Exception e)
        {
            return false;
        }
        finally
        {
            // Both channels are closed even after a failure, and errors while closing are ignored
            // so they cannot change the result.
            try
            {
                if(sourceChannel != null)
                    sourceChannel.close();
                if(destinationChannel != null)
                    destinationChannel.close();
            }catch (Exception e) {}
        }
        return true;
    }

    /**
     * Reads base_path from the MCver preferences and makes sure its directory exists before
     * returning the file, which itself may not exist yet. The path must contain a slash: for
     * /a/b/MC.sqlite the directory is /a/b, everything before the last slash. mkdir creates only
     * that last level, so /a has to exist already.
     */
    public static File GetCurrentFile()
    {
        //получаем путь до бд из настроек
        String base_path = ctx.getSharedPreferences("MCver", 0)
                .getString("base_path", "");

        File parent = new File(base_path.substring(0, base_path.lastIndexOf("/")));

        if(!parent.exists())
            parent.mkdir();

        return new File(base_path);
    }

    /**
     * Reads the stored number and runs each step from it up to DB_VERSION - 1 in order; step i
     * turns a version-i schema into version i+1. A file at 28 runs cases 28, 29 and 30 and ends
     * with num = 31. Numbers with no case, such as 10 to 12 or 18, only advance the counter.
     */
    public void upgrade()
    {
        Cursor c = db.rawQuery("SELECT num FROM version", null);
        c.moveToFirst();
        // The first row of version decides where the loop starts.
        int verDB = c.getInt(c.getColumnIndexOrThrow("num"));
        for(int i = verDB; i < DB_VERSION; i++)
        {
            switch(i)
            {
                case 9:
                {
                    try
                    {
                        db.beginTransaction();

                        // SQLite accepts ADD without the COLUMN keyword; the new column has no
                        // declared type.
                        db.execSQL("ALTER TABLE checktovar ADD checktovar_price");

                        db.setTransactionSuccessful();
                    }
                    catch (Exception e)
                    {
                        e.toString();
                    }
                    finally {
                        db.endTransaction();
                    }
                    break;
                }
                case 13:
                {
                    try
                    {
                        CreateTableUserData();
                    }
                    catch (Exception e)
                    {
                        e.toString();
                    }
                    break;
                }
                case 14:
                {
                    ContentValues newCon = new ContentValues();
                    newCon.put("ver", "MC.sqlite");
                    db.insert("version", null, newCon);
                    break;
                }
                case 15:
                {
                    try
                    {
                        db.execSQL("ALTER TABLE contragent ADD contra_uid");
                        // Existing rows get '-' in the new column; later rows get whatever their
                        // insert supplies.
                        db.execSQL("UPDATE contragent SET contra_uid = '-'");
                    }
                    catch (Exception e)
                    {
                        e.toString();
                    }
                    break;
                }
                case 16:
                {
                    try
                    {
                        db.execSQL("UPDATE ud SET time_left = 5184000000");
                    }
                    catch (Exception e)
                    {
                        e.toString();
                    }
                    break;
                }
                case 17:
                {
                    try
                    {
                        // The feature table must exist before the copy below fills it.
                        CreateTableCharacteristics();

                        //собрать значения обеих характеристик товаров
                        Cursor cur = db.rawQuery("SELECT product_tthone product_tthone FROM product\n" +
                                " WHERE product_tthone NOT LIKE '' " +
                                "\nUNION SELECT product_tthtwo product_tthone FROM product " +
                                "\nWHERE product_tthtwo NOT LIKE ''", null);
                        cur.moveToFirst();
                        //заносим каждое значение в таблицу feature
                        for(int k = 0; k < cur.getCount(); k++)
                        {
                            // Reads the value by the alias the query gives both halves of the
                            // UNION.
                            db.execSQL("INSERT INTO feature (feature_name) VALUES (?)",
                                    new Object[]{cur.getString(cur.getColumnIndexOrThrow("product_tthone"))});
                            cur.moveToNext();
                        }
                        cur.close();

                    }
                    catch (Exception e)
                    {
                        e.toString();
                    }
                    break;
                }
                case 19:
                {
                    try
                    {
                        for(int l = 0; l < 20; l++)
                        {
                            db.execSQL("INSERT INTO sklad (sklad_name) VALUES ('test"+l+"')");
                        }
                    }
                    catch (Exception e)
                    {
                        e.toString();
                    }
                    break;
                }
                case 20:
                {
                    try
                    {
                        // unit is created and seeded outside the transaction; the three ALTERs
                        // below then commit together, and a failure in any of them rolls all three
                        // back.
                        CreateTableUnit();

                        db.beginTransaction();

                        db.execSQL("ALTER TABLE product ADD COLUMN product_unit");
                        db.execSQL("ALTER TABLE product ADD COLUMN product_isEdit");
                        db.execSQL("ALTER TABLE prihodtovar ADD COLUMN prihodtovar_price_sale");

                        db.setTransactionSuccessful();
                    }
                    catch (Exception e)
                    {
                        e.toString();
                    }
                    finally {
                        try{db.endTransaction();}catch (Exception e){}
                    }
                    break;
                }
                case 21:
                {
                    try
                    {
                        CreateTableOrderLog();

                        CreateTableOrderTovar();
                    }
                    catch (Exception e)
                    {
                        e.toString();
                    }
                    finally {
                        try{db.endTransaction();}catch (Exception e){}
                    }
                    break;
                }
                case 22:
                {
                    try
                    {
                        db.beginTransaction();

                        db.execSQL("ALTER TABLE prihodtovar ADD COLUMN prihodtovar_barcode");

                        db.setTransactionSuccessful();
                    }
                    catch (Exception e)
                    {
                        e.toString();
                    }
                    finally {
                        try{db.endTransaction();}catch (Exception e){}
                    }
                    break;
                }
                case 23:
                {
                    try
                    {
                        db.beginTransaction();

                        // Both columns land in one transaction; step 24 later moves their values
                        // into product_folder and product_subfolder.
                        db.execSQL("ALTER TABLE product ADD COLUMN product_subcategory");
                        db.execSQL("ALTER TABLE product ADD COLUMN product_category");

                        db.setTransactionSuccessful();
                    }
                    catch (Exception e)
                    {
                        e.toString();
                    }
                    finally {
                        try{db.endTransaction();}catch (Exception e){}
                    }
                    break;
                }
                case 24:
                {
                    try
                    {
                        // Each folder table gets its own try, so an already existing table does
                        // not stop the product rebuild below.
                        try
                        {
                            CreateTableProductFolder();
                        }catch (Exception e){}
                        try
                        {
                            CreateTableProductSubfolder();
                        }catch (Exception e){}
                        try
                        {
                            db.beginTransaction();

                            // The product table is rebuilt by rename, create, copy and drop inside
                            // one transaction, so a failing statement rolls back to the old table.
                            // The copy keeps each _id and moves product_category into
                            // product_folder and product_subcategory into product_subfolder. The
                            // new definition matches CreateTableProduct, so upgraded and fresh
                            // files end with the same product columns.
                            db.execSQL("ALTER TABLE product RENAME TO tmp_product;");

                            db.execSQL("CREATE TABLE product (_id integer primary key autoincrement, product_uid, product_code, product_name, product_primal_price, " +
                                    "product_sale_price, product_unit, product_article, product_nds, product_left, product_tthone, product_tthtwo, " +
                                    "product_isEdit, product_folder, product_subfolder);");

                            db.execSQL("INSERT INTO product(_id, product_uid, product_code, product_name, product_primal_price, product_sale_price, " +
                                    "product_unit, product_article, product_nds, product_left, product_tthone, product_tthtwo, product_isEdit, " +
                                    "product_folder, product_subfolder) " +
                                    "SELECT _id, product_uid, product_code, product_name, product_primal_price, product_sale_price, " +
                                    "product_unit, product_article, product_nds, product_left, product_tthone, product_tthtwo, product_isEdit, " +
                                    "product_category, product_subcategory FROM tmp_product;");

                            db.execSQL("DROP TABLE tmp_product;");

                            db.setTransactionSuccessful();
                        }
                        catch (Exception e)
                        {
                            e.toString();
                        }
                    }
                    catch (Exception e)
                    {
                        e.toString();
                    }
                    finally
                    {
                        try {
                            db.endTransaction();
                        }catch (Exception e){}
                    }
                    break;
                }
                case 25:
                {
                    CreateTableCheckExchangeLog();
                    CreateTableCheckExchangeTovar();
                    break;
                }
                case 26:
                {
                    try
                    {
                        db.beginTransaction();

                        db.execSQL("ALTER TABLE checklog ADD COLUMN checklog_summa");

                        db.setTransactionSuccessful();
                    }
                    catch (Exception e)
                    {
                        e.toString();
                    }
                    finally
                    {
                        try {db.endTransaction();}catch (Exception e){}
                    }

                    // The thread starts only after the transaction above has ended, so
                    // checklog_summa is committed before recalculateExistingCheckLogSumma runs;
                    // upgrade does not wait for it and carries on with the later steps meanwhile.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run()
                        {
                            DatabaseConnectorCheckLog.recalculateExistingCheckLogSumma();
                        }
                    });

                    thread.start();
                    break;
                }
                case 27:
                {
                    try
                    {
                        db.beginTransaction();

                        db.execSQL("ALTER TABLE checkexchangelog ADD COLUMN checkexchangelog_summa");

                        db.setTransactionSuccessful();
                    }
                    catch (Exception e)
                    {
                        e.toString();
                    }
                    finally
                    {
                        try {db.endTransaction();}catch (Exception e){}
                    }

                    // Same order as step 26: the column is committed first, then
                    // recalculateExistingCheckExchangeLogSumma runs on its own thread without
                    // upgrade waiting.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run()
                        {
                            DatabaseConnectorCheckExchangeLog.recalculateExistingCheckExchangeLogSumma();
                        }
                    });

                    thread.start();
                    break;
                }
                case 28:
                {
                    try
                    {
                        db.beginTransaction();

                        db.execSQL("ALTER TABLE prihod ADD COLUMN prihod_count");

                        db.setTransactionSuccessful();
                    }
                    catch (Exception e)
                    {
                        e.toString();
                    }
                    finally
                    {
                        try {db.endTransaction();}catch (Exception e){}
                    }

                    // Same order again: prihod_count is committed before
                    // recalculateExistingPrihodCount starts on its own thread.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run()
                        {
                            DatabaseConnectorPrihod.recalculateExistingPrihodCount();
                        }
                    });

                    thread.start();
                    break;
                }
                case 29:
                {
                    // The cashier table is created first; the two cashier columns then commit
                    // together in one transaction.
                    CreateTableCashier();

                    try
                    {
                        db.beginTransaction();

                        db.execSQL("ALTER TABLE checklog ADD COLUMN checklog_cashier");
                        db.execSQL("ALTER TABLE checkexchangelog ADD COLUMN checkexchangelog_cashier");

                        db.setTransactionSuccessful();
                    }
                    catch (Exception e)
                    {
                        e.toString();
                    }
                    finally
                    {
                        try {db.endTransaction();}catch (Exception e){}
                    }
                    break;
                }
                case 30:
                {
                    // Adds serial_numbers, then in one transaction the serial id and uid columns
                    // on both the sale and the exchange item tables.
                    CreateTableSerialNumbers();

                    try
                    {
                        db.beginTransaction();

                        db.execSQL("ALTER TABLE checktovar ADD COLUMN checktovar_serial_id");
                        db.execSQL("ALTER TABLE checktovar ADD COLUMN checktovar_serial_uid");
                        db.execSQL("ALTER TABLE checkexchangetovar ADD COLUMN checkexchangetovar_serial_id");
                        db.execSQL("ALTER TABLE checkexchangetovar ADD COLUMN checkexchangetovar_serial_uid");

                        db.setTransactionSuccessful();
                    }
                    catch (Exception e)
                    {
                        e.toString();
                    }
                    finally
                    {
                        try {db.endTransaction();}catch (Exception e){}
                    }
                    break;
                }
            }
            // Written after every step, even one whose exception was swallowed, so the counter
            // moves past it. A step that throws out of the switch, such as 25 when its tables
            // already exist, ends upgrade before the number moves.
            db.execSQL("UPDATE version SET num = " + (i+1));
        }
        c.close();
    }

    /**
     * Creates ud and seeds one row through DatabaseConnectorUserData with the device identifier.
     * The CREATE has no IF NOT EXISTS, so this throws when ud already exists; step 13 catches
     * that.
     */
    private void CreateTableUserData()
    {
        String query = "CREATE TABLE ud (_id integer primary key autoincrement, " +
                "key,  " +
                "imei, " +
                "pin,  " +
                "shift_pin,  " +
                "time_left integer);";

        db.execSQL(query);

        DatabaseConnectorUserData dcud = new DatabaseConnectorUserData();

        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice = tm.getDeviceId();
        // getDeviceId can return null, and then the Settings.Secure ANDROID_ID is used instead.
        if(tmDevice == null)
            tmDevice = Settings.Secure.getString(ctx.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        dcud.insertUser("-", tmDevice,"0000");
    }

    private void CreateTableCharacteristics()
    {
        String query = "CREATE TABLE feature (_id integer primary key autoincrement, " +
                "feature_name);";
        db.execSQL(query);
    }

    /**
     * Creates unit and seeds three fixed rows through DatabaseConnectorUnit; older files get it
     * from step 20.
     */
    private void CreateTableUnit()
    {
        String query = "CREATE TABLE unit (_id integer primary key autoincrement, " +
                "unit_uid, " +
                "unit_name, " +
                "unit_main);";
        db.execSQL(query);

        DatabaseConnectorUnit dcu = new DatabaseConnectorUnit();
        dcu.insertUnit("упак","false","778");
        dcu.insertUnit("шт","false","796");
        dcu.insertUnit("кг","false","166");
    }

    /**
     * Column types are mostly left undeclared, which SQLite allows; only the date columns are
     * declared integer and so get integer affinity.
     */
    private void CreateTableCashBox()
    {
        String query = "CREATE TABLE cashbox (_id integer primary key autoincrement, " +
                "cashbox_uid,  " +
                "cashbox_cash, " +
                "cashbox_comment,  " +
                "cashbox_reason,  " +
                "cashbox_date integer);";
        db.execSQL(query);
    }

    private void CreateTableSklad()
    {
        String query2 = "CREATE TABLE sklad (_id integer primary key autoincrement, " +
                "sklad_uid, " +
                "sklad_name, " +
                "sklad_main);";
        db.execSQL(query2);
    }

    private void CreateTableCheckLog()
    {
        // Already includes checklog_summa and checklog_cashier, which steps 26 and 29 add to older
        // files.
        String query3 = "CREATE TABLE checklog (_id integer primary key autoincrement, " +
                "checklog_obmen, " +
                "checklog_back, " +
                "checklog_date integer, " +
                "checklog_typepay, " +
                "checklog_summa, " +
                "checklog_cashier, " +
                "checklog_uid);";
        db.execSQL(query3);
    }

    /**
     * Already includes checktovar_price and the two serial columns, which steps 9 and 30 add to
     * older files.
     */
    private void CreateTableCheckTovar() {
        String query = "CREATE TABLE checktovar (_id integer primary key autoincrement, " +
                "check_id, " +
                "checktovar_id, " +
                "checktovar_serial_id, " +
                "checktovar_serial_uid, " +
                "checktovar_count, " +
                "checktovar_date integer, " +
                "checktovar_allready_back, " +
                "checktovar_price, " +
                "checktovar_skidka);";
        db.execSQL(query);
    }

    /**
     * Already carries checkexchangelog_summa and checkexchangelog_cashier from steps 27 and 29;
     * older files get the table itself from step 25.
     */
    private void CreateTableCheckExchangeLog() {
        String query5 = "CREATE TABLE checkexchangelog (_id integer primary key autoincrement, " +
                "checkexchangelog_date integer, " +
                "checkexchangelog_summa, " +
                "checkexchangelog_cashier, " +
                "checkexchangelog_uid);";
        db.execSQL(query5);
    }

    /**
     * Includes the serial columns step 30 adds; older files get the table from step 25.
     */
    private void CreateTableCheckExchangeTovar() {
        String query4 = "CREATE TABLE checkexchangetovar (_id integer primary key autoincrement, " +
                "checkexchange_id, " +
                "checkexchangetovar_id, " +
                "checkexchangetovar_serial_id, " +
                "checkexchangetovar_serial_uid, " +
                "checkexchangetovar_count, " +
                "checkexchangetovar_is_back, " +
                "checkexchangetovar_date integer, " +
                "checkexchangetovar_price);";
        db.execSQL(query4);
    }

    private void CreateTableInventoryLog() {
        String query = "CREATE TABLE inventorylog (_id integer primary key autoincrement, " +
                "inventory_id, " +
                "inventorylog_sklad, " +
                "inventorylog_count, " +
                "inventorylog_date integer, " +
                "inventorylog_deviation, " +
                "inventorylog_uid);";
        db.execSQL(query);
    }

    private void CreateTableInventoryTovar() {
        String query = "CREATE TABLE inventorytovar (_id integer primary key autoincrement, " +
                "inventory_id, " +
                "inventorytovar_id, " +
                "inventorytovar_current_count, " +
                "inventorytovar_accounting_count, " +
                "inventorytovar_date integer, " +
                "inventorytovar_deviation);";
        db.execSQL(query);
    }

    /**
     * Older files get this table and ordertovar from step 21.
     */
    private void CreateTableOrderLog() {
        String query = "CREATE TABLE orderlog (_id integer primary key autoincrement, " +
                "order_id, " +
                "orderlog_count, " +
                "orderlog_date integer, " +
                "orderlog_uid);";
        db.execSQL(query);
    }

    private void CreateTableOrderTovar() {
        String query = "CREATE TABLE ordertovar (_id integer primary key autoincrement, " +
                "order_id, " +
                "ordertovar_id, " +
                "ordertovar_required_count, " +
                "ordertovar_available_count, " +
                "ordertovar_date integer);";
        db.execSQL(query);
    }

    /**
     * contra_uid is part of the definition here; step 15 adds it to older files.
     */
    private void CreateTableContragent() {
        String query2 = "CREATE TABLE contragent (_id integer primary key autoincrement, " +
                "contra_uid, " +
                "contra_inn, " +
                "contra_name, " +
                "contra_namelong, " +
                "contra_erdpoy, " +
                "contra_lico, " +
                "contra_main);";
        db.execSQL(query2);
    }

    /**
     * prihod_count is included here; step 28 adds it to older files.
     */
    private void CreateTablePrihod() {
        String query4 = "CREATE TABLE prihod (_id integer primary key autoincrement, " +
                "prihod_uid, " +
                "prihod_date integer, " +
                "prihod_contra_id, " +
                "prihod_sklad, " +
                "prihod_count, " +
                "prihod_comment, " +
                "prihod_summa_nds, " +
                "prihod_summa, " +
                "prihod_is_sum_nds integer, " +
                "prihod_with_sum integer, " +
                "prihod_conduct);";
        db.execSQL(query4);
    }

    /**
     * Already holds prihodtovar_price_sale and prihodtovar_barcode, which steps 20 and 22 add to
     * older files.
     */
    private void CreateTablePrihodTovar() {
        String query = "CREATE TABLE prihodtovar (_id integer primary key autoincrement, " +
                " prihodtovar_id_tovara, " +
                "prihodtovar_id_prihoda, " +
                "prihodtovar_count, " +
                "prihodtovar_ed, " +
                "prihodtovar_price, " +
                "prihodtovar_price_sale, " +
                "prihodtovar_barcode, " +
                "prihodtovar_nds, " +
                "prihodtovar_date integer);";
        db.execSQL(query);
    }

    /**
     * Matches the table step 24 rebuilds, including product_unit and product_isEdit from step 20.
     */
    private void CreateTableProduct() {
        String query5 = "CREATE TABLE product (_id integer primary key autoincrement, " +
                "product_uid, " +
                "product_code, " +
                "product_name, " +
                "product_primal_price, " +
                "product_sale_price, " +
                "product_unit, " +
                "product_article, " +
                "product_nds, " +
                "product_left, " +
                "product_tthone, " +
                "product_tthtwo, " +
                "product_isEdit, " +
                "product_folder, " +
                "product_subfolder);";
        db.execSQL(query5);
    }

    private void CreateTablePrices() {
        String query6 = "CREATE TABLE prices (_id integer primary key autoincrement, " +
                "prices_id_tovar, " +
                "prices_value, " +
                "prices_date integer);";
        db.execSQL(query6);
    }

    /**
     * Older files get this table and productsubfolder from step 24.
     */
    private void CreateTableProductFolder()
    {
        String query = "CREATE TABLE productfolder (_id integer primary key autoincrement, " +
                "productfolder_uid, " +
                "productfolder_name);";
        db.execSQL(query);
    }

    private void CreateTableProductSubfolder()
    {
        String query = "CREATE TABLE productsubfolder (_id integer primary key autoincrement, " +
                "productsubfolder_uid, " +
                "productsubfolder_name, " +
                "productsubfolder_folder);";
        db.execSQL(query);
    }

    /**
     * Older files get this table from step 29.
     */
    private void CreateTableCashier()
    {
        String query = "CREATE TABLE cashier (_id integer primary key autoincrement, " +
                "cashier_uid, " +
                "cashier_surname, " +
                "cashier_name, " +
                "cashier_password);";
        db.execSQL(query);
    }

    /**
     * Older files get this table from step 30.
     */
    private void CreateTableSerialNumbers()
    {
        String query = "CREATE TABLE serial_numbers (_id integer primary key autoincrement, " +
                "uid, " +
                "serial_number, " +
                "serial_number_count, " +
                "product_id);";
        db.execSQL(query);
    }

    /**
     * Returns true only when the file at path exists, opens as SQLite, and the first row of its
     * version table has ver equal to MC.sqlite, the name SetDB stamps. A missing file, a missing
     * version table or any other error gives false. The check runs on dbTest, which is closed
     * afterwards, so the main connection is untouched.
     */
    public boolean testDB(String path)
    {
        File file=new File(path);

        boolean status=false;

        if(file.exists())
        {
            Cursor c = null;
            try {
                file.createNewFile();
                dbTest = SQLiteDatabase.openOrCreateDatabase(file, null);

                c = dbTest.rawQuery("select * from version", null);
                c.moveToFirst();
                // An empty version table counts as not matching.
                if(c.getCount() > 0)
                {
                    String BdName=c.getString(c.getColumnIndexOrThrow("ver"));
                    if(BdName.equals("MC.sqlite"))
                    {
                        status=true;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(c != null)
                    c.close();
                if(dbTest != null && dbTest.isOpen())
                    dbTest.close();
            }
        }

        return status;
    }
}
