import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public 
class mLabyrinth extends MIDlet implements CommandListener {

  /** visueller Display */
  private Display display;
  private mLMenu mainmenu, mapsmenu, infomenu;
  private Form helpForm, prefForm, hsForm, newHighscore;
  private Command saveCmd, abortCmd;
  private TextField userAppliedName;
  private mLGame game;
  private mLHighscores hs_list;
  private mLFileBrowser fbrowser;
  private Command selectCmd, backCmd;
  private String currentMap;
  private boolean justStarted;

  public void 
  startApp () {
    // startApp runs again after every pause; display is null only on the very first call, so the
    // screens are built once and later calls only restore the screen that was current.
    if (display == null) {
      justStarted = true;
      // Display referenzieren
      display = Display.getDisplay ( this );
      // "globale" Commands erstellen
      backCmd = new Command ("Zurück", Command.BACK, 0);
      selectCmd = new Command ("OK", Command.OK, 0);
      // current-map setzen...
      currentMap = "/maps/level1.mlm";

      game = new mLGame();
      game.addCommand (backCmd);
      game.setCommandListener (this);

      // Highscores erstellen
      hs_list = new mLHighscores();


      mainmenu = new mLMenu ("mLabyrinth", 0, true);
      mainmenu.setOptions (new String[] {
        "Start / Weiter",
        "Karten",
        "Informationen",
        "Beenden"
      });
      mainmenu.addCommand (selectCmd);
      mainmenu.setCommandListener (this);
      

      mapsmenu = new mLMenu ("Karten", 18, true);
      // The fourth maps entry is offered only when the device reports a FileConnection version, so
      // option 3 can never be chosen without file access.
      if (System.getProperty ("microedition.io.file.FileConnection.version") != null) {
        // wenn FileConnection vorhanden, kann er geladen werden
        mapsmenu.setOptions (new String[] {
          "Level 1",
          "Level 2",
          "Level 3",
          "Vom Telefon Laden"
        });
      } else {
        mapsmenu.setOptions (new String[] {
          "Level 1",
          "Level 2",
          "Level 3"
        });
      }
      mapsmenu.addCommand (selectCmd);
      mapsmenu.addCommand (backCmd);
      mapsmenu.setCommandListener (this);


      infomenu = new mLMenu ("Informationen", 36, true);
      infomenu.setOptions (new String[] {
        "High Scores",
        "Einstellungen",
        "Hilfe"
      });

      infomenu.addCommand (selectCmd);
      infomenu.addCommand (backCmd);
      infomenu.setCommandListener (this);

      showMenu (mainmenu);

    } else {

      // Spiel wurde pausiert?
      if (display.getCurrent() == game) {
        // pauseApp freed the game memory, so it must be reloaded before unpausing and redrawing.
        game.loadMem();
        game.unpause();
        game.drawGameScreen();
        game.setCommandListener (this);
        // Menu wurde pausiert?
      } else if (display.getCurrent() == mainmenu){
        showMenu (mainmenu);
      } else if (display.getCurrent() == mapsmenu){
        showMenu (mapsmenu);
      } else if (display.getCurrent() == infomenu){
        showMenu (infomenu);
      } 
    }
  }

  private int 
  getCalculatedScore() {
    // The score is the remaining money plus the start money minus the steps walked. Example: 40
    // money, start money 100, 30 steps gives 40 + 70 = 110.
    return game.getMoneyAmount() + (game.getStartMoney() - game.getWalkedSteps());
  }

  private void 
  showNewHighscore () {
    newHighscore = new Form ("! Highscore !");
    // Commands erstellen
    saveCmd = new Command ("Speichern", Command.OK, 0);
    newHighscore.addCommand (saveCmd);
    abortCmd = new Command ("Abbrechen", Command.CANCEL, 0);
    newHighscore.addCommand (abortCmd);
    // nun, da wir einen gültigen Score haben,
    // wollen wir einen Benutzernamen..
    userAppliedName = new TextField ("Name:", "", 32, TextField.ANY); 
    newHighscore.append (userAppliedName);
    // An empty item is appended and removed again right away, and the name field is cleared, so
    // the form ends up holding only the name field and the score text.
    newHighscore.append("");
    // und los gehts!
    newHighscore.setCommandListener (this);
    // leeres Element wieder entfernen, Namensfeld leeren
    newHighscore.delete (newHighscore.size() -1);
    userAppliedName.delete (0, userAppliedName.size());
    // Highscore: XXX anzeigen.
    newHighscore.append (
        "Dein Highscore: \n" + 
        Integer.toString (getCalculatedScore())
    );
    display.setCurrent (newHighscore);
  }

  private void showHighscores() {
    hsForm = new Form ("Highscores");
    String name;
    int score, mapsize;
    // sortierte Indexe
    int[] sorted = hs_list.getSortedIndexes();
    for (int i =0; i < sorted.length; i++) {
      // Entries of -1 in the sorted index list are empty slots and are skipped, but the rank still
      // counts from the position i, so numbering may show gaps.
      if (sorted[i] != -1) {
        name = hs_list.getPlayerName (sorted[i]);
        score = hs_list.getPlayerScore (sorted[i]);
        mapsize = hs_list.getPlayerMapSize (sorted[i]);
        hsForm.append (
          Integer.toString(i+1) + ". " +
          name +": " +
          Integer.toString(score) + 
          " (bei " + 
          Integer.toString(mapsize) + "x" + Integer.toString(mapsize) + 
          ")\n"
        );
      }
    }
    hsForm.addCommand (backCmd);
    hsForm.setCommandListener (this);
    display.setCurrent (hsForm);
  }

  /**
   * Every menu is reloaded and repainted before being shown, because menus free their memory
   * whenever they are left.
   */
  private void showMenu (mLMenu m) {
    m.loadMem();
    m.paintGUI();
    display.setCurrent (m);
  }

  private void showFileBrowser() {
    fbrowser = new mLFileBrowser ("Karte Laden", ".mlm");
    fbrowser.addCommand (selectCmd);
    fbrowser.addCommand (backCmd);
    fbrowser.setCommandListener (this);
    display.setCurrent (fbrowser);
  }

  /**
   * newMap must come before loadMem and unpause; the line skip 54 matches every other call that
   * creates a level.
   */
  private void switchToCurrent () {
    // erst neues Level erezeugen...
    game.newMap (currentMap, 54);
    justStarted = false;
    // dann speicher allokieren...
    game.loadMem();
    game.unpause();
    // und los gehts!
    display.setCurrent (game);
    game.drawGameScreen();
  }

  /**
   * Only the game and the main menu free memory here; the other menus free theirs when they are
   * left.
   */
  public void 
  pauseApp() {
    game.freeMem();
    mainmenu.freeMem();
    System.gc();
    notifyPaused();
  }

  /**
   * Sets the screens to null but keeps hs_list, which still needs close(); the order puts close
   * before the garbage collection.
   */
  public void 
  destroyApp (boolean unconditional) {
    game = null;
    mainmenu = null;
    mapsmenu = null;
    infomenu = null;
    hs_list.close();
    System.gc();
  }

  public void 
  commandAction ( Command c, Displayable s ) {
    int option;

    /* Haupt-Menu: OK */
      if (c == selectCmd && s == mainmenu) {
        option = mainmenu.getSelection();
        // The menu's memory is freed before switching screens; showMenu reloads it when the menu
        // is shown again.
        mainmenu.freeMem();
        System.gc();
        // start / weitermachen
        if (option == 0) {
          // RAM für Spiel holen...
          game.loadMem();

          // gerade erst gestartet?
          if (justStarted) {

            System.out.println ("just started!");

            // gibt es bereits ein gespeichertes?
            // (speichern tun wir immer beim beenden)
            if (game.hasSavegame()) {
              System.out.println ("loading savegame...");
              game.loadSavegame();
              // ansonsten nur neues level erezeugen...
            } else {
              System.out.println ("just loading new map...");
              game.newMap (currentMap, 54);
            }

            justStarted = false;

            // oder nach Spielende...
          } else if (game.hasBeenFinished()) {

            System.out.println ("game has been finished, start with the same map...");

            // dann müssen wir das selbe level neu erezeugen...
            game.newMap (currentMap, 54);
          }

          System.out.println ("unpause game...");
          // dann setzen wir das Spiel fort...
          game.unpause();

          // und los gehts!
          System.out.println ("showing game screen...");
          display.setCurrent (game);
        } else if (option == 1) {
          showMenu (mapsmenu);
        } else if (option == 2) {
          showMenu (infomenu);
        } else {
          // beenden...
          game.saveSavegame();
          destroyApp (false); 
          notifyDestroyed();
        }
      }  // Ende Haupt-Menu: OK

      /* Haupt-Menu: Informationen */
      if (c == selectCmd && s == infomenu) {
        option = infomenu.getSelection();
        infomenu.freeMem();
        System.gc();
        if (option == 0) {
          showHighscores();
        }
        if (option == 1) {
          prefForm = new Form ("Einstellungen");
          prefForm.append ("Noch gibt es nichts einzustellen. ;-)");
          prefForm.addCommand (backCmd);
          prefForm.setCommandListener (this);
          display.setCurrent (prefForm);
        }
        if (option == 2) {
          helpForm = new Form ("mLabyrinth");
          helpForm.append (
              "Ziel: zusammen mit dem Geheimnis (wenn du es hast, " +
              "erscheint ein dunkelgelbes G in der rechten, unteren " + 
              "Ecke des Bildschirms) und möglichst viel Restgeld ins " +
              "Ziel gelangen.\n\n"
          );
          helpForm.append ("So benutzt Du mLabyrinth:\n\n");
          helpForm.append (
              "Mit den Tasten Hoch bzw. 2 bewegst du das " +
              "Fadenkreuz nach oben.");
          helpForm.append (
              "Mit den Tasten Runter bzw. 8 bewegst du das " +
              "Fadenkreuz nach unten.");
          helpForm.append (
              "Mit den Tasten Rechts bzw. 6 bewegst du das " +
              "Fadenkreuz nach rechts.");
          helpForm.append (
              "Mit den Tasten Links bzw. 4 bewegst du das " +
              "Fadenkreuz nach links.");
          helpForm.append (
              "Mit der Taste * schaltest du das Radar an respektive aus.");
          helpForm.append (
              "Mit der Taste # schaltest du die Karte an respektive aus.");
          helpForm.append (
              "Mit der Taste 0 begibst du sich zum Startpunkt.");
          helpForm.append (
              "Mit der Taste 5 bzw. " +
              game.getKeyName (game.getKeyCode (Canvas.FIRE)) +
              " beamst du dich.\n\n"
          );
          helpForm.append ("Gewidmet: Erika Beispiel");
          helpForm.addCommand (backCmd);
          helpForm.setCommandListener (this);
          display.setCurrent (helpForm);
        }
      } // Ende Haupt-Menu: Informationen OK

      /* Haupt-Menu: Karten  */
      if (c == selectCmd && s == mapsmenu) {
        option = mapsmenu.getSelection();
        mapsmenu.freeMem();
        System.gc();

        // diejenigen *-Leveldateien, die zwischen 0 und 3 sind...
        if (option < 3) {
          // Level aus den Ressourcen
          currentMap = "/maps/level" + Integer.toString( option +1 ) + ".mlm";
          switchToCurrent();
        }
          
        // vom Telefon laden...
        if (option == 3) {
          showFileBrowser();
        }
        
      } // Ende Menu: Karten

      /* Highscore: Namen angeben -> Speichern */
      if (c == saveCmd && s == newHighscore) {
        hs_list.addScore (
            userAppliedName.getString(),
            getCalculatedScore(),
            game.getMapSize()
        );
        // Releases the form after saving; a new one is built every time a highscore is reached.
        newHighscore = null;
        // jetzt auch gleich den neuen Highscore anzeigen
        showHighscores();
      } // Ende Highscore: Save

      /* Menu: Back */
      if (
          (c == backCmd || c == abortCmd) &&
          ( s == mapsmenu || s == infomenu || s == newHighscore)
      ) {
        mapsmenu.freeMem();
        infomenu.freeMem();
        showMenu (mainmenu);
      } // Ende Menu: Back
      
      /* Spiel: Back */
      if (c == backCmd && s == game) {
        // das geld auslesen
        int money=game.getMoneyAmount();
        // RAM freigeben
        game.freeMem();
        // hat er eiegendlich sein ziel erreicht?
        if (game.hasBeenFinished()) {
          // und hat er nicht nur "verloren"??
          // kein Geld, kein Honig...
          if (money > 0) {
            // dann aber mal schnell testen, ob er etwa
            // in die Bestenliste kommt?
            if (hs_list.isHighscore (getCalculatedScore())) {
              showNewHighscore();
            } else {
              showMenu (mainmenu);
            }
          } else {
            // keine Kohle, kein Honig..
            showMenu (mainmenu);
          }
        } else {
          // ab ins Hauptmenü..
          showMenu (mainmenu);
        }
      } // Ende Spiel: Back

      /* Menu: Information-Menu Back */
      if (
          c == backCmd &&
          ( s == helpForm || 
            s == hsForm || 
            s == prefForm)
      ) {
        // All three info forms are dropped together no matter which one was open, since each is
        // rebuilt on its next use.
        prefForm = null;
        hsForm = null;
        helpForm = null;
        System.gc();

        showMenu (infomenu);
      } // Ende Menu: Informationen-Menu Back

      /* FileBrowser: Select */
      if (c == selectCmd && s == fbrowser) {
        String path = fbrowser.getCurrent (); 
        // Only entries ending in ".mlm" are loaded as maps; any other selection is treated as a
        // folder and becomes the new working directory.
        if (path.endsWith (".mlm")) {
          // neue (benutzerdefinierte) Karte laden...
          // erst speicher allokieren
          game.loadMem();
          // dann folgt das neue Level...
          currentMap = path;
          game.newMap (currentMap, 54);
          justStarted = false;
          // und los gehts
          display.setCurrent (game);
        } else {
          fbrowser.setcwd (path);
        }
      }

      /* Filebrowser -> Back */
      if (c == backCmd && s == fbrowser) {
        // wenn (/ ===) heist das, das wir ganz oben sind...
        // und dann zurück ins Maps-Menu
        if (fbrowser.getcwd().equals ("file:///")) {
          showMenu (mapsmenu);
        } else {
          String new_cwd = fbrowser.getcwd();
          // Zurück ein Ordner zurück..
          new_cwd = new_cwd.substring (
              // Gerät bleibt
              0, 
              // letzten Ordner entfernen:
              new_cwd.lastIndexOf (
                fbrowser.getPathSeparator(), 
                (new_cwd.length() -2)
              ) + 1
          );
          fbrowser.setcwd (new_cwd);
        }
      }

  }

}
