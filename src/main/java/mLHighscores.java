/*
 * Keeps up to five scores in the record store "mLHS", each record holding an int score, an int map
 * size and a UTF player name, in that order. The constructor collects at most maxCount record ids
 * into rId and sets count. Every reader indexes rId by a position below count, then re-reads and
 * decodes the record on each call. addScore evicts the lowest score once count reaches maxCount,
 * and getSortedIndexes orders positions by score. The constructor opens the store before any other
 * call, and close releases it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class mLHighscores {
    private RecordStore rs;
    /**
     * Fixes the capacity of rId; getSortedIndexes builds a five-element array, which matches this
     * value.
     */
    private static int maxCount=5;
    private int[] rId=new int[maxCount];
    /**
     * Number of filled rId slots; only positions 0 to count-1 are valid for the three getters.
     */
    private int count=0;
    public mLHighscores() {
        try {
            this.rs=RecordStore.openRecordStore("mLHS",true);
            // Records beyond the first maxCount returned by the enumeration are left unreferenced.
            RecordEnumeration re=rs.enumerateRecords(null,null, true);
            int c=0;
            for(c=0;re.hasNextElement() && c < maxCount;c++) {
                this.rId[c]=re.nextRecordId();
                // The record is fetched and discarded; an exception here jumps to the empty catch
                // before count is assigned, so count stays 0.
                rs.getRecord(this.rId[c]);
            }
            this.count=c;
        }catch(Exception err) {
        }
    }
    /**
     * True only if score is strictly greater than every stored score; with no entries maxValue
     * stays 0, so any positive score qualifies, e.g. stored 40 and 70 give true for 71 and false
     * for 70.
     */
    public boolean isHighscore(int score) {
        int maxValue=0;
        for(int i=0;i<this.count;i++) {
            int c_score=getPlayerScore(i);
            if(c_score>maxValue) {
                maxValue=c_score;
            }
        }
        if(score>maxValue) {
            return true;
        }
        return false;
    }
    /**
     * Finds the first position holding the smallest score, deletes its record and shifts later ids
     * down so rId stays packed from 0; on a tie the earliest position wins, and a failed delete
     * leaves rId and count unchanged.
     */
    private void deleteLowestScore() {
        int minValue=Integer.MAX_VALUE;
        int id=-1;
        int index=-1;
        for(int i=0;i<this.count;i++) {
            int c_score=getPlayerScore(i);
            if(c_score<minValue) {
                minValue=c_score;
                id=this.rId[i];
                index=i;
            }
        }
        if(id!=-1) {
            try {
                this.rs.deleteRecord(id);
                // close the gap left by the deleted entry
                for(int j=index;j<this.count-1;j++) {
                    this.rId[j]=this.rId[j+1];
                }
                this.count--;
            }catch(Exception err) {
            }
        }
    }
    /**
     * Field order (score, map size, name) must match the getters, which skip the ints by position
     * to reach later fields.
     */
    private byte[] infoToByteArray(String playerName, int score, int mapSize) throws IOException {
        ByteArrayOutputStream bos=new ByteArrayOutputStream();
        DataOutputStream dos=new DataOutputStream(bos);
        dos.writeInt(score);
        dos.writeInt(mapSize);
        dos.writeUTF(playerName);
        dos.flush();
        return bos.toByteArray();
    }
    /**
     * Records are stored in insertion order, not ranked; ranking comes from getSortedIndexes.
     * Errors while encoding or storing are swallowed, and count only grows after a successful add.
     */
    public void addScore(String playerName, int score, int mapSize) {
        if(this.count >= maxCount) {
            deleteLowestScore();
        }
        try {
            byte[] infoset=infoToByteArray(playerName, score, mapSize);
            int id=this.rs.addRecord(infoset, 0, infoset.length);
            // Writing rId before count++ relies on deleteLowestScore having freed a slot; if that
            // delete failed, count is still maxCount and this write goes past the array.
            this.rId[this.count]=id;
            count++;
        }catch(Exception err) {
        }
    }
    /**
     * Skips score and map size to reach the name; returns null for an out-of-range position or a
     * failed read.
     */
    public String getPlayerName(int i) {
        if(i<this.count) {
            try {
                byte[] record=this.rs.getRecord(this.rId[i]);
                ByteArrayInputStream bis=new ByteArrayInputStream(record);
                DataInputStream dis=new DataInputStream(bis);
                dis.readInt();
                dis.readInt();
                String playerName=dis.readUTF();
                dis.close();
                bis.close();
                return playerName;
            }catch(Exception err) {
                err.printStackTrace();
            }
            return null;
        }else {
            return null;
        }
    }
    /**
     * Reads only the leading int; -1 marks both an out-of-range position and a failed read, so
     * comparisons against 0 treat it as no score.
     */
    public int getPlayerScore(int i) {
        if(i<this.count) {
            try {
                ByteArrayInputStream bis=new ByteArrayInputStream(this.rs.getRecord(this.rId[i]));
                DataInputStream dis=new DataInputStream(bis);
                int score=dis.readInt();
                dis.close();
                bis.close();
                return score;
            }catch(Exception err) {
                return -1;
            }
        }else {
            return -1;
        }
    }
    /**
     * Skips the score and returns the second int, using the same -1 convention as getPlayerScore.
     */
    public int getPlayerMapSize(int i) {
        if(i<this.count) {
            try {
                ByteArrayInputStream bis=new ByteArrayInputStream(this.rs.getRecord(this.rId[i]));
                DataInputStream dis=new DataInputStream(bis);
                dis.readInt();
                int mapSize=dis.readInt();
                dis.close();
                bis.close();
                return mapSize;
            }catch(Exception err) {
                return -1;
            }
        }else {
            return -1;
        }
    }
    public int getCount() {
        return this.count;
    }
    /**
     * Linear search; getSortedIndexes uses it to skip positions already placed.
     */
    public boolean isIntInArray(int x,int[] arr) {
        boolean found=false;
        for(int i=0;i<arr.length;i++) {
            if(x==arr[i]) {
                found=true;
                break;
            }
        }
        return found;
    }
    /**
     * Selection sort by repeated maximum: each pass picks the highest-scoring position not yet in
     * sorted, so positions come out highest first and unused slots stay -1. For example, scores
     * 30, 90, 60 give {1, 2, 0, -1, -1}.
     */
    public int[] getSortedIndexes() {
        int[] sorted={-1,-1,-1,-1,-1};
        int idx=-1;
        for(int c=0;c<this.count;c++) {
            int maxValue=0;
            for(int i=0;i<this.count;i++) {
                if(!isIntInArray(i,sorted)) {
                    int c_score=getPlayerScore(i);
                    if(c_score>maxValue) {
                        maxValue=c_score;
                        idx=i;
                    }
                }
            }
            sorted[c]=idx;
        }
        return sorted;
    }
    public void close() {
        try {
            this.rs.closeRecordStore();
        }catch(Exception err) {}
    }
}
