/*
 * Draws a one-screen menu on an off-screen image: a tiled background, a centred title, one icon
 * tab per option, and the selected option's text in a bar under the tabs. loadMem must run before
 * painting to allocate the buffer and load the icon sheet; freeMem drops both and makes paint
 * return early. Key and pointer handlers change selected_option and repaint at once. FIRE or 5
 * sets the volatile selected flag, which showMenuAsDialog spins on and then clears before
 * returning the choice. setOptions must supply a non-empty array before painting or reading the
 * selection.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class mLMenu  extends Canvas{
    /**
     * When true, paint draws nothing; freeMem sets it and loadMem clears it.
     */
    private boolean saveMemory=false;
    private Image buffer;
    private Graphics buffer_g;
    private int bg_width;
    private int bg_height;
    private int x_offset;
    private int y_offset;
    /**
     * Side length in pixels of one tile in the icon sheet, used for both background tiles and
     * option icons.
     */
    private int icon_size=18;
    /**
     * Vertical offset into the icon sheet, choosing which band of tiles is drawn for background
     * and icons.
     */
    private int line_skip;
    private int line_height;
    private String title="";
    private String[] options;
    private String menu_icons_src;
    private Image menu_icons;
    private int selected_option=0;
    /**
     * Volatile so the write from the key handler is seen by the thread spinning in
     * showMenuAsDialog.
     */
    private volatile boolean selected=false;
    /**
     * With setOnly the values go through setMenu, otherwise they are assigned directly; the result
     * is the same.
     */
    public mLMenu(String menu_title,int line_skip,boolean setOnly) {
        this.options=new String[0];
        if(setOnly) {
            setMenu(menu_title, line_skip);
        }else {
            this.title=menu_title;
            this.line_skip=line_skip;
        }
    }
    public void loadMem() {
        // Rounds the width up to whole tiles, e.g. 176 pixels with 18-pixel tiles gives 9*18=162,
        // then 180; the buffer is thus at most one tile larger than the screen each way.
        this.bg_width=(this.getWidth()/this.icon_size)*this.icon_size;
        if(this.bg_width<this.getWidth()) {
            this.bg_width+=this.icon_size;
        }
        this.bg_height=(this.getHeight()/this.icon_size)*this.icon_size;
        if(this.bg_height<this.getHeight()) {
            this.bg_height+=this.icon_size;
        }
        try {
            // A load failure is ignored and leaves menu_icons null, which paint checks before
            // drawing option icons.
            this.menu_icons=Image.createImage("/images/graphics.png");
        }catch(IOException err) {
        }
        this.buffer=Image.createImage(this.bg_width,this.bg_height);
        this.buffer_g=buffer.getGraphics();
        saveMemory=false;
    }
    public void freeMem() {
        this.menu_icons=null;
        this.buffer=null;
        this.buffer_g=null;
        saveMemory=true;
        System.gc();
    }
    public void setMenu(String menu_title,int line_skip) {
        this.title=menu_title;
        this.line_skip=line_skip;
    }
    /**
     * Resets the selection to the first entry and repaints immediately.
     */
    public void setOptions(String[] menu_options) {
        this.options=menu_options;
        this.selected_option=0;
        paintGUI();
    }
    public int getSelection() {
        return this.selected_option;
    }
    /**
     * Valid only after setOptions with at least one entry.
     */
    public String getSelectionText() {
        return this.options[this.selected_option];
    }
    /**
     * Blocks the caller until a FIRE or 5 key press sets selected, so it must run on a thread
     * other than the one delivering key events; clearing the flag makes the next call wait again.
     */
    public int showMenuAsDialog() {
        paintGUI();
        while(!selected) {}
        selected = false;
        return this.selected_option;
    }
    public void paint(Graphics g) {
        if(this.saveMemory) {
            return;
        }
        //paint background
        for(int y=0;y<buffer.getHeight()/this.icon_size;y++) {
            for(int x=0;x<buffer.getWidth()/this.icon_size;x++) {
                buffer_g.setClip((x*this.icon_size),(y*this.icon_size),this.icon_size,this.icon_size);
                buffer_g.drawImage(menu_icons,((x*this.icon_size))-(4*this.icon_size),(y*this.icon_size)-line_skip,0);
            }
        }
        buffer_g.setClip(0,0,buffer.getWidth(),buffer.getHeight());
        Font title_font=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_LARGE);
        buffer_g.setFont(title_font);
        int title_width=title_font.stringWidth(this.title);
        int title_height=title_font.getHeight();
        
        // Half the extra size of the rounded-up buffer; adding it centres content on screen once
        // the buffer itself is drawn centred.
        int versatz_x=(buffer.getWidth()-this.getWidth())/2;
        int versatz_y=(buffer.getHeight()-this.getHeight())/2;
        
        int title_y_offset=5;
        title_y_offset+=versatz_y;
        int left_pos_title=versatz_x+((this.getWidth()/2)-(title_width/2));
        
        buffer_g.setColor(0x000000);
        buffer_g.drawString(this.title,left_pos_title, title_y_offset+2, 0);
        
        Font option_font=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
        buffer_g.setFont(option_font);
        
        this.line_height=option_font.getHeight()+6;
        
        this.x_offset=versatz_x;
        // Tabs start below the title, plus 6 pixels and half a line of spacing.
        this.y_offset=title_y_offset+(title_height+6)+(line_height/2);
        
        // Each option gets an equal share of the screen width, e.g. 176 pixels and 4 options give
        // 44-pixel tabs.
        int icon_space=this.getWidth()/this.options.length;
        
        int line_start=this.y_offset+icon_size+(line_height/3);
        
        int i=this.selected_option;
            
        // Every tab gets a black outline; the selected tab is filled white and the others light
        // grey.
        for(int j=0;j<this.options.length;j++) {
            if(j==selected_option) {
                buffer_g.setColor(0x000000);
                buffer_g.fillRoundRect(x_offset+(icon_space*j)+4,y_offset-3,icon_space-8,icon_size+(line_height/3)+line_height+3,5,5);
                buffer_g.setColor(0xFFFFFF);
                buffer_g.fillRoundRect(x_offset+(icon_space*j)+5,y_offset-3+1,(icon_space-8)-2,(icon_size+(line_height/3)+line_height+3)-2,5,5);
            }else {
                buffer_g.setColor(0x000000);
                buffer_g.fillRoundRect(x_offset+(icon_space*j)+4,y_offset-3,icon_space-8,icon_size+(line_height/3)+line_height+3,5,5);
                buffer_g.setColor(0xD0D0D0);
                buffer_g.fillRoundRect(x_offset+(icon_space*j)+5,y_offset-3+1,(icon_space-8)-2,(icon_size+(line_height/3)+line_height+3)-2,5,5);
            }
        }
        buffer_g.setColor(0xFFFFFF);
        buffer_g.fillRect(x_offset+4,this.y_offset+icon_size+(line_height/3),(icon_space*this.options.length)-8,line_height+3);
        buffer_g.setColor(0x000000);
        buffer_g.drawRect(x_offset+4,line_start,(icon_space*this.options.length)-8-1,line_height+3-1);
        
        buffer_g.setColor(0xFFFFFF);
        // A white line drawn over the bar's top border under the selected tab joins that tab
        // visually to the text bar.
        buffer_g.drawLine(x_offset+(icon_space*i)+5,this.y_offset+icon_size+(line_height/3),(x_offset+(icon_space*i)+4)+((icon_space-8)-2),this.y_offset+icon_size+(line_height/3));

        if(menu_icons!=null) {
            for(int j=0;j<this.options.length;j++) {
                int icon_x_pos=x_offset+(icon_space*j+(icon_space-icon_size)/2);
                buffer_g.setClip(icon_x_pos,this.y_offset,icon_size,icon_size);
                // Icon j comes from tile column j of the sheet, shifted left j tiles inside a
                // one-tile clip.
                buffer_g.drawImage(menu_icons,icon_x_pos-(j*icon_size),this.y_offset-line_skip,0);
            }
        }
        buffer_g.setClip(0,0,buffer.getWidth(),buffer.getHeight());
        
        int option_width=option_font.stringWidth(this.options[i]);
        
        buffer_g.setColor(0x000000);
        // Only the selected option's text is drawn, centred horizontally and within the bar's line
        // height.
        buffer_g.drawString(this.options[i],x_offset+((this.getWidth()/2)-(option_width/2)),line_start+2+((line_height-option_font.getHeight())/2),0);
        
        //paint everything
        g.drawImage(buffer,(this.getWidth()/2)-(buffer.getWidth()/2),(this.getHeight()/2)-(buffer.getHeight()/2),0);
    }
    public void paintGUI() {
        repaint();
        serviceRepaints();
    }
    protected void keyPressed(int keyCode) {
        // 2, 4, UP and LEFT step back and wrap from the first option to the last; 8, 6, DOWN and
        // RIGHT step forward and wrap to the first.
        if(keyCode==Canvas.KEY_NUM2||keyCode==Canvas.KEY_NUM4||getGameAction(keyCode) == Canvas.UP||getGameAction(keyCode) == Canvas.LEFT) {
            this.selected_option-=1;
            if(this.selected_option<0) {
                this.selected_option=this.options.length-1;
            }
            paintGUI();
        }
        if(keyCode==Canvas.KEY_NUM8||keyCode==Canvas.KEY_NUM6||getGameAction(keyCode) == Canvas.DOWN||getGameAction(keyCode) == Canvas.RIGHT) {
            this.selected_option+=1;
            if(this.selected_option>this.options.length-1) {
                this.selected_option=0;
            }
            paintGUI();
        }
        if(keyCode==Canvas.KEY_NUM5||getGameAction(keyCode) == Canvas.FIRE) {
            this.selected = true;
            paintGUI();
        }
    }
    protected void keyReleased(int keyCode) {}
    protected void keyRepeated(int keyCode) {}
    protected void pointerDragged(int x,int y) {}
    protected void pointerPressed(int x,int y) {
        // Picks the tab under x and clamps to the last option, e.g. width 178 gives 44-pixel tabs
        // and x=177 gives 4, clamped to 3; a tap never sets selected.
        this.selected_option=x/(this.getWidth()/this.options.length);
        if(this.selected_option>this.options.length-1) {
            this.selected_option=this.options.length-1;
        }
        paintGUI();
    }
    protected void pointerReleased(int x, int y) {}
}
