/*
 * Loads a square tile map into buf, either from a file URL or from a JAR resource, and decodes it
 * in one of two layouts chosen by the leading int. The newer layout carries size, a tile string,
 * start money, add money, name and creator. The older layout is a size byte followed by size*size
 * tile bytes; money is derived from the size, and the name fields get fixed labels. All parsing
 * happens in the constructor, and the getters only return the decoded fields.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class mLMap {
    private byte[] buf;
    /**
     * Stays -1 if no loader assigns it; the old-format path sets 0 when buf is missing or empty.
     */
    private int mapSize=-1;
    private byte[][] map;
    private int mapStartMoney;
    private int mapAddMoney;
    private String mapName;
    private String mapCreator;
    /**
     * Buffer offset of the end marker in the old layout; stays -1 when no marker occurs or the new
     * layout is used.
     */
    private int endOfMapAt=-1;
    public mLMap(String mapFile) {
        loadBytes(mapFile);
        if(isNewFormat()) {
            loadMapNewFormat();
        }else {
            loadMapSize();
            loadMap();
        }
    }
    private void loadBytes(String mapFile) {
        System.getProperty("microedition.io.file.FileConnection.version");
        if (mapFile.startsWith("file:///")) {
            //from filesystem
            FCOPByteloader mlm=new FCOPByteloader(mapFile);
            buf=mlm.getBytes();
            mlm=null;
            System.gc();
        }else {
            //from jar
            InputStream is=null;
            long readable=0;
            is = this.getClass().getResourceAsStream(mapFile);
            try {
                // The buffer is sized from available(), and a single read call then fills as much
                // of it as that call returns.
                if(is!=null) readable=is.available();
            }catch (IOException e) {
                e.printStackTrace();
            }
            
            if(is!=null) {
                try {
                    this.buf=new byte[(int)readable];
                    is.read(buf, 0, buf.length);
                    is.close();
                    is=null;
                }catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        System.gc();
    }
    /**
     * Reads the first four bytes as a big-endian int and compares them to the format tag; a buffer
     * under four bytes throws EOFException and is treated as old format.
     */
    private boolean isNewFormat() {
        if(buf==null) {
            return false;
        }
        try {
            ByteArrayInputStream bis=new ByteArrayInputStream(buf);
            DataInputStream dis=new DataInputStream(bis);
            int magicNumber=dis.readInt();
            dis.close();
            bis.close();
            if(magicNumber == 639) {
                return true;
            }else {
                return false;
            }
        }catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
    private void loadMapNewFormat() {
        try {
            ByteArrayInputStream bis=new ByteArrayInputStream(buf);
            DataInputStream dis=new DataInputStream(bis);
            // skip the magic number
            dis.readInt();
            this.mapSize=dis.readInt();
            this.map=new byte[this.mapSize][this.mapSize];
            // Tiles come as one UTF string whose bytes run row by row, so cell (x, y) is byte
            // y*mapSize+x; with size 10, cell (3, 2) is byte 23. A short string leaves the
            // remaining cells 0.
            byte[] mapBuf=dis.readUTF().getBytes();
            for(int y=0;y<this.mapSize;y++) {
                for(int x=0;x<this.mapSize;x++) {
                    try {
                        this.map[y][x]=mapBuf[(y*this.mapSize)+x];
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            mapBuf=null;
            System.gc();
            // These reads follow the tile string, so the order start money, add money, name,
            // creator is fixed by the layout.
            this.mapStartMoney=dis.readInt();
            this.mapAddMoney=dis.readInt();
            this.mapName=dis.readUTF();
            this.mapCreator=dis.readUTF();
            dis.close();
            bis.close();
        }catch (IOException e) {
            e.printStackTrace();
        }
    }
    private void loadMapSize() {
        if(buf==null) {
            this.mapSize=0;
        }else if(buf.length==0) {
            this.mapSize=0;
        }else {
            // In the old layout the first byte is the side length, read as a signed byte.
            this.mapSize=buf[0];
        }
    }
    private void loadMap() {
        boolean endReached=false;
        this.map=new byte[this.mapSize][this.mapSize];
        for(int y=0;y<this.mapSize;y++){
            if(!endReached) {
                for(int x=0;x<this.mapSize;x++) {
                    // Tile (x, y) is at buf offset 1+y*mapSize+x, the 1 skipping the size byte.
                    byte b=endReached?0:buf[1+((y*this.mapSize)+x)];
                    // Once 33 is seen, that cell and every later cell are 0 without reading the
                    // buffer, and whole rows after it are skipped; endOfMapAt records the buffer
                    // offset of the marker.
                    if(b==33) {
                        endReached=true;
                        endOfMapAt=1+((y*this.mapSize)+x);
                    }
                    if(!endReached) {
                        map[y][x]=b;
                    }else {
                        map[y][x]=0;
                    }
                }
            }
        }
        // Old maps derive money from size: a size-10 map starts with 10*10*4=400, and add money is
        // 400/5=80.
        this.mapStartMoney=this.mapSize*this.mapSize*4;
        this.mapAddMoney=this.mapStartMoney/5;
        this.mapName="[unknown: old format]";
        this.mapCreator="[unknown: old format]";
    }
    public int getMapSize() {
        return this.mapSize;
    }
    public byte[][] getMap(){
        return this.map;
    }
    public int getMapStartMoney() {
        return this.mapStartMoney;
    }
    public int getMapAddMoney() {
        return this.mapAddMoney;
    }
    public String getMapName() {
        return this.mapName;
    }
    public String getMapCreator() {
        return this.mapCreator;
    }
}
