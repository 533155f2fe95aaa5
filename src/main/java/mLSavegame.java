/*
 * Keeps one saved game in the record store "mLSG": position, money, steps and time as ints, then
 * the map as a UTF string. The constructor records the first record id, or -1 when there is none.
 * saveGame replaces that record, and loadGame decodes it into fields that the getters return. The
 * getters hold stored values only after loadGame returns true.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class mLSavegame {
private RecordStore rs;
    /**
     * Set to -1 when the store has no record and after a successful delete.
     */
    private int rId;
    private int abs_pos_x;
    private int abs_pos_y;
    private int money;
    private int walked_steps;
    private int time;
    private String map;
    public mLSavegame() {
        try {
            this.rs=RecordStore.openRecordStore("mLSG",true);
            RecordEnumeration re=rs.enumerateRecords(null,null, true);
            try {
                // Only the first record id is taken; any further records in the store are ignored.
                this.rId=re.nextRecordId();
            }catch(InvalidRecordIDException e) {
                rId=-1;
            }
            // Releases the enumeration, since only one id was needed.
            re.destroy();
        }catch(Exception err) {
        }
    }
    public boolean hasSavegame() {
        if(rId!=-1) {
            return true;
        }else {
            return false;
        }
    }
    /**
     * The old record is deleted before the new one is written, so a failure after the delete
     * leaves no savegame, and rId is -1 again.
     */
    public boolean saveGame(int abs_pos_x,int abs_pos_y,int money,int walked_steps,int time,String map) {
        if(hasSavegame()) {
            try {
                this.rs.deleteRecord(rId);
                rId=-1;
            }catch(Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        ByteArrayOutputStream bos=new ByteArrayOutputStream();
        DataOutputStream dos=new DataOutputStream(bos);
        try {
            // The write order here must match the read order in loadGame.
            dos.writeInt(abs_pos_x);
            dos.writeInt(abs_pos_y);
            dos.writeInt(money);
            dos.writeInt(walked_steps);
            dos.writeInt(time);
            dos.writeUTF(map);
            dos.flush();
        }catch(IOException e) {
            e.printStackTrace();
            return false;
        }
        byte[] buf=bos.toByteArray();
        try {
            dos.close();
            bos.close();
        }catch(IOException e) {}
        try {
            // rId now points at the new record, so the next save deletes it first.
            rId=this.rs.addRecord(buf,0,buf.length);
            return true;
        }catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Returns false when there is no savegame or the record cannot be read; a decode failure
     * part-way keeps the fields already read.
     */
    public boolean loadGame() {
        if(!hasSavegame()) {
            return false;
        }
        byte[] buf=null;
        try {
            buf=this.rs.getRecord(rId);
        }catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        ByteArrayInputStream bis=new ByteArrayInputStream(buf);
        DataInputStream dis=new DataInputStream(bis);
        try {
            abs_pos_x=dis.readInt();
            abs_pos_y=dis.readInt();
            money=dis.readInt();
            walked_steps=dis.readInt();
            time=dis.readInt();
            map=dis.readUTF();
        }catch(IOException e) {
            e.printStackTrace();
            return false;
        }
        try {
            dis.close();
            bis.close();
        }catch(Exception e) {}
        return true;
    }
    public int getAbsPosX() {
        return this.abs_pos_x;
    }
    public int getAbsPosY() {
        return this.abs_pos_y;
    }
    public int getMoney() {
        return this.money;
    }
    public int getWalkedSteps() {
        return this.walked_steps;
    }
    public int getTime() {
        return this.time;
    }
    public String getMap() {
        return this.map;
    }
}
