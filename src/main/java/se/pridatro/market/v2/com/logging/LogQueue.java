/*
 * Keeps log messages in an append-only text file in app storage, one "id,json" record per line,
 * capped by getMaxSize. instance hands out one process-wide object, and every read and write of
 * the file is done under one static lock. saveBlocking appends a record, and getAll parses the
 * whole file back. remove rewrites the file by clearing it and saving every other record again.
 * The record count is cached in a static field and is recomputed from the file after it has been
 * reset to -1.
 */
package se.pridatro.market.v2.com.logging;

import android.content.Context;

import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.com.logging.messages.MessageFrameObject;
import se.pridatro.market.v2.util.gson.GsonJson;

public class LogQueue implements LogMessageQueue
{

    private Context context;
    protected LogQueue(Context context){
        synchronized (lock){
            this.context = context;
        }
    }

    /**
     * Created lazily from the application context, so the shared instance does not hold on to a
     * shorter-lived context.
     */
    private static LogQueue mInstance;

    public static LogQueue instance(Context context){
        if ( mInstance == null){
            synchronized (lock){
                // This second check, made inside the lock, stops two threads that both saw null
                // from each creating an instance.
                if ( mInstance == null){
                    mInstance = new LogQueue(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    private String getLogFilePath(){
        return context.getFilesDir() + "/log_message_queue";
    }

    public int getSize()
    {
        synchronized (lock)
        {
            // -1 marks the count as unknown. The first call parses the whole file, and later calls
            // reuse the cached value until resetSize. Example: a file with 3 valid lines gives 3,
            // and each successful save then raises it by one.
            if (size == -1) {
                size = getAll().size();
            }
            return size;
        }
    }

    private void incSize() {
        size++;
    }

    private void resetSize() {
        size = -1;
    }


    public synchronized boolean saveBlocking(MessageFrameObject logMessage){
        // The nanoTime value, as text, becomes the record's id, which getAll and remove later use
        // as its key.
        return this.saveBlocking( System.nanoTime()+"", logMessage);
    }

    private synchronized boolean saveBlocking(String id, MessageFrameObject logMessage){
        synchronized (lock)
        {
            boolean saved = false;
            // When the queue is full the message is dropped and false is returned; nothing is
            // evicted. Example: with a cap of 100 and 100 records, saves fail until remove or
            // removeAll frees room.
            if ( getSize() < getMaxSize()) {
                File logFile = new File(getLogFilePath());
                // Append mode keeps earlier records, and the file is created if it is absent.
                try (FileOutputStream fileOutputStream = new FileOutputStream(logFile, true);
                     OutputStreamWriter outputWriter = new OutputStreamWriter(fileOutputStream)) {
                    // The newline is written before the record, not after it, so the file starts
                    // with an empty line. getAll skips that line because it has no comma.
                    outputWriter.append("\n");
                    outputWriter.append(id).append(",").append(GsonJson.strictGson.toJson(logMessage));
                    outputWriter.flush();
                    // Counted once written, so a failed write leaves the count as it was.
                    incSize();
                    saved = true;
                } catch (IOException e) {
                    Logger.local().INFO.log(e);
                }
            }
            return saved;
        }
    }

    /**
     * Reads every queued message from the log file, keyed by its id.
     * Each line holds "id,json"; lines without a comma are skipped.
     */
    public Map<String, MessageFrameObject> getAll(){
        synchronized (lock) {
            Map<String, MessageFrameObject> logMessages = new HashMap<>();
            // A missing file is not an error: it leaves the map empty, so getSize returns 0 before
            // the first save.
            try (FileInputStream in = new FileInputStream(new File(getLogFilePath()));
                 Scanner s = new Scanner(in)) {
                while (s.hasNext()) {
                    String line = s.nextLine();
                    if ( line.contains(",")) {
                        // Limit 2 splits only at the first comma, so commas inside the JSON stay
                        // in split[1]. Example: "17,{"a":1,"b":2}" gives "17" and the full JSON.
                        // A line whose JSON does not parse is skipped.
                        String[] split = line.split(",", 2);
                        try {
                            MessageFrameObject msg = GsonJson.strictGson.fromJson(split[1], MessageFrameObject.class);
                            // If two lines share an id, the one read last is kept, because put
                            // overwrites.
                            logMessages.put(split[0], msg);
                        } catch (JsonParseException ignored) {
                        }
                    }
                }
            } catch (FileNotFoundException ex) {
            } catch (IOException e) {
                e.printStackTrace();
            }
            return logMessages;
        }
    }

    public boolean removeAll(){
        synchronized (lock)
        {
            File logFile = new File(getLogFilePath());
            // The file is truncated to empty rather than deleted. resetSize then makes the next
            // getSize read it again, giving 0.
            if (logFile.isFile()) {
                try {
                    PrintWriter writer = new PrintWriter(logFile);
                    writer.print("");
                    writer.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            resetSize();
        }
        return true;
    }

    /**
     * Reads all records, drops the one with the given id, clears the file and appends the rest
     * back under their old ids. When the id is absent it returns false and leaves the file
     * untouched. The order of the rewritten records follows HashMap iteration, not the original
     * order.
     */
    public synchronized boolean remove(String id){
        Map<String, MessageFrameObject> allRecords = getAll();
        if ( allRecords.remove(id) != null) {
            removeAll();
            for ( Map.Entry<String, MessageFrameObject> r : allRecords.entrySet()){
                saveBlocking(r.getKey(), r.getValue());
            }
            return true;
        }else{

            return false;
        }
    }

    /**
     * Subclasses can override this to change the cap that saveBlocking checks.
     */
    protected int getMaxSize(){
        return 100;
    }

    /**
     * The field is static and guarded by lock, so every LogQueue object shares one count, just as
     * they share one file.
     */
    private static int size = -1;
    private static final Object  lock = new Object();

}
