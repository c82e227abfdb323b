/*
 * Saves the dialer's four settings (tone duration, pause, prefix to strip, plus replacement) to a
 * record store and loads them back, keeping them in a single record. persist and read handle the
 * fields in the same fixed order, two ints then two UTF strings, so a change to one must be
 * matched in the other. DTMFDial calls readSettings when it starts and writeSettings when it
 * exits.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class SettingsManager{

    private DTMFDial dialer;
    private static final String TIMINGS="TIMING";
    public SettingsManager(DTMFDial dialer) {
        this.dialer = dialer;
    }

    private void defaultInit(){
        
    }

    private byte[] persist() throws IOException{
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(baos);
                
        // The write order here must match the read order in read.
        os.writeInt(dialer.dtmfDuration);
        os.writeInt(dialer.dtmfPause);
        os.writeUTF(dialer.emptyPrefix);
        os.writeUTF(dialer.replacePlus);
        os.close();
        return baos.toByteArray();
    }

    private void read(byte[] bytes) throws IOException{
        DataInputStream dis = new DataInputStream(
                    new ByteArrayInputStream(bytes));
        // The fields are assigned one at a time, so an IOException partway through leaves the
        // fields read so far changed and the rest at their defaults.
        dialer.dtmfDuration = dis.readInt();
        dialer.dtmfPause = dis.readInt();
        dialer.emptyPrefix = dis.readUTF();
        dialer.replacePlus = dis.readUTF();
        dis.close();
        
    }

    public void readSettings() {
        try {
            // Passing false means a missing store throws RecordStoreNotFoundException, which
            // leaves the dialer's field defaults in place.
            RecordStore rs = RecordStore.openRecordStore(TIMINGS, false);
            if (rs.getNumRecords() == 0) {
                // no settings record
                rs.closeRecordStore();
                // keep the default settings
                defaultInit();
                return;
            }
            // This relies on writeSettings having added the settings as the store's first record,
            // which gets ID 1.
            byte[] data = rs.getRecord(1);
            
            read(data);            
            rs.closeRecordStore();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            defaultInit();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }

    public void writeSettings() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(TIMINGS, true);
            byte[] data = persist();
            // The first save adds a record, which becomes ID 1, and later saves overwrite that
            // record.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } finally {
            // The store is closed whether or not the write succeeded.
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

}
