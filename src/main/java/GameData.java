/*
 * Keeps the game's shared static data: localized interface strings, the resource file list with
 * the image cache and draw order, fonts, and the stored settings. Every string table has five
 * entries, one per language in the order of languageCodes, and language picks the entry to show.
 * load and save move language, soundLevel and the three counters to and from a byte buffer, using
 * writeInt and readInt for big-endian ints. fillScreen paints the whole Game screen in one colour.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameData
{
	/**
	 * Index 0 is English through 4 Spanish, and every table below keeps this order, so adding a
	 * language means adding an entry at the same index in each table.
	 */
	public static final String[] languageCodes={"en","fr","de","it","es"};
	public static final String[] languageNames={"English","Français","Deutsch","Italiano","Español"};
	public static final String[] playLabels = { "Play", "Jouer", "Spielen", "Gioca", "Jugar" };
	public static final String[] scoreTitles = { "Scores", "Scores", "Punktestand", "Punteggi", "Resultados" };
	public static final String[] helpLabels = { "Help", "Aide", "Hilfe", "Aiuto", "Ayuda" };
	public static final String[] languageLabels = { "Language", "Langue", "Sprache", "Lingua", "Idioma" };
	public static final String[] soundLabels = { "Sound", "Son", "Sound", "Audio", "Sonido" };
	/**
	 * The same text in every language.
	 */
	public static final String[] creditLabels = { "CreditZ", "CreditZ", "CreditZ", "CreditZ", "CreditZ" };
	public static final String[] quitLabels = { "Quit", "Quitter", "Beenden", "Esci", "Abandonar" };
	public static final String[] waitMessages = { "Please wait...", "", "Bitte warten...", "Attendi...", "Espera, por favor ..." };
	public static final String[] lowLabels = { "Low", "Bas", "Leise", "Basso", "Bajo" };
	public static final String[] normalLabels = { "Normal", "Normal", "Normal", "Normale", "Normal" };
	public static final String[] offLabels = { "Off", "Désactivé", "Aus", "Disattivato", "Desactivado" };
	public static final String[] deleteSavesPrompts = { "Do you really want to delete all your saves?", "Faut-il réellement effacer toutes les sauvegardes?","Möchtest du wirklich alle gespeicherten Spiele löschen?", "Eliminare tutti i dati salvati?", "¿Estás seguro que quieres borrar todos los datos?" };
	public static final String[] firstLabels={"1st","1er","1.","1°","1º"};
	public static final String[] secondLabels={"2nd","2ème","2.","2°","2º"};
	public static final String[] thirdLabels={"3rd","3ème","3.","3°","3º"};
	public static final String[] memoryHints={"Free some memory !","Libère de la mémoire!","Sorge für mehr Speicherplatz!","Libera un pò di memoria!","¡Libera algo de memoria!"};
	public static final String[] instructions={
	"Press any key to move. You must hit all the balloons of each level in a limited time.",
	"Appuie sur n'importe quelle touche pour te déplacer. Il faut faire éclater les ballons de chaque niveau en temps limité.",
	"Drück zum Fortbewegen eine beliebige Taste. Du mußt alle Ballons auf jedem Level in einem bestimmten Zeitraum treffen.",
	"Premi un tasto qualsiasi per spostarti. Devi colpire tutti i palloni di ogni livello in un tempo limitato.",
	"Pulsa cualquier tecla para moverte. Tienes que darles a todos los globos de cada nivel en un tiempo determinado."};
	public static final String[] newGameLabels={"New game","Nouvelle partie","Neues Spiel","Nuovo gioco","Juego nuevo"};
	public static final String[] savedGameLabels={"Saved game","Partie en cours","Gespeichertes Spiel","Gioco salvato","Juego almacenado"};
	public static final String[] levelLabels={"Level","Niveau","Level","Livello","Nivel"};
	public static final String[] optionsLabels={"Options","Options","Optionen","Opzioni","Opciones"};
	public static final String[] loseTexts={"You lose!","Perdu","Verloren!","Hai perso!","¡Has perdido!"};
	public static final String[] winTexts={"You win!","Gagné","Gewonnen!","Hai vinto!","¡Has ganado!"};
	public static final String[] quitPrompts={"Do you want to quit?","Veux-tu quitter?","Möchtest du das Spiel beenden?","Uscire?","¿Quieres abandonar?"};
	public static final String[] pauseLabels={"Pause","Pause","Pause","Pausa","Pausa"};
	public static final String[] menuPrompts={"Do you want to go back to the menu?","Veux-tu revenir au menu?","Möchtest Du zurück ins Menü?","Desideri tornare al menu?","¿Quieres volver al menú?"};
	public static final String[] unfinishedWarnings={"You haven't finished this level, quiting will cost you 100 points.","Tu n'as pas fini ce niveau, quitter te coûtera 100 points.","Du hast diesen Level noch nicht beendet. Wenn Du jetzt beendest, verlierst Du 100 Punkte.","Non hai terminato questo livello, se esci perderai 100 punti.","No has terminado este nivel, si lo dejas ahora perderás 100 puntos."};
	public static final String[] saveNotices={"Your current game  and score will be saved.","Ta partie en cours et ton score seront sauvegardés.","Dein aktuelles Spiel und Dein Punktestand werden gespeichert.","Il gioco e il punteggio correnti verranno salvati.","Tu partida y tu puntuación actual serán almacenadas."};
	public static final String[] scoreWord={"Score","Score","Punktestand","Punteggio","Puntuación"};

	// label sets that are built but never used
	static
	{
		String[] vibratorLabels = { "Vibrator", "Vibreur", "Vibration", "Vibratore", "Vibrador" };
		String[] okLabels = { "OK", "OK", "OK", "OK", "Aceptar" };
		String[] cancelLabels = { "Cancel", "Annuler", "Abbrechen", "Annulla", "Cancelar" };
		String[] backLabels = { "Back", "Retour", "Zurück", "Indietro", "Atrás" };
		String[] yesLabels = { "Yes", "Oui", "Ja", "Sì", "Sí" };
		String[] noLabels = { "No", "Non", "Nein", "No", "No" };
		String[] onLabels = { "On", "Activé", "Ein", "Attivato", "Activado" };
		String[] resetLabels = { "Reset game", "Réinitialiser la partie", "Spiel neu starten", "Ripristina il gioco", "Restablecer juego" };
	}

	/**
	 * The order is fixed: indices 0 to 75 are the 76 .png images, one per slot of images, 76 to 79
	 * are the four .snd sounds, and 80 is game.dat. Inserting a name shifts every later index,
	 * including those used by spriteOrder and storeFullResource.
	 */
	public static final String[] resourceNames={
		"arrow_down_left.png",
		"arrow_down_right.png",
		"arrow_right.png",
		"arrow_up_left.png",
		"arrow_up_right.png",
		"bad_gray_ball.png",
		"big_bad_gray_ball.png",
		"big_black_circle.png",
		"big_blue.png",
		"black_circle.png",
		"black_explosion.png",
		"black_tile.png",
		"blue_circle.png",
		"bumper.png",
		"bumper_big.png",
		"diagonal_tile_1.png",
		"diagonal_tile_2.png",
		"diagonal_tile_3.png",
		"diagonal_tile_4.png",
		"explosion.png",
		"explosion1.png",
		"explosion2.png",
		"explosion3.png",
		"explosion4.png",
		"globz_logo.png",
		"gray_circle.png",
		"green_ball_1.png",
		"green_ball_2.png",
		"green_ball_3.png",
		"green_ball_4.png",
		"green_ball_5.png",
		"green_tile.png",
		"infra.png",
		"infra_logo.png",
		"left_balls_icon.png",
		"left_life_icon.png",
		"life.png",
		"light_green_tile.png",
		"little2_bad_gray_ball.png",
		"little_bad_gray_ball.png",
		"little_blue_circle.png",
		"little_red_circle.png",
		"little_yellow_circle.png",
		"logo_alcatel.png",
		"pasta.png",
		"pyramid.png",
		"red_ball.png",
		"red_big.png",
		"red_circle.png",
		"red_happy.png",
		"red_hit.png",
		"red_small.png",
		"skeys.png",
		"small_blue.png",
		"timer.png",
		"twinspin.png",
		"very_big_black_circle.png",
		"white_ball_1.png",
		"white_ball_2.png",
		"white_ball_3.png",
		"white_ball_4.png",
		"white_star_1.png",
		"white_star_2.png",
		"white_star_3.png",
		"white_star_4.png",
		"white_star_5.png",
		"white_star_6.png",
		"white_star_7.png",
		"white_star_8.png",
		"worlds.png",
		"yellow_ball.png",
		"yellow_big.png",
		"yellow_circle.png",
		"yellow_happy.png",
		"yellow_hit.png",
		"yellow_small.png",
		"fin.snd",
		"gagne.snd",
		"perdu.snd",
		"theme.snd",
		"game.dat",
	};
	/**
	 * Index of "game.dat" in resourceNames.
	 */
	public static final int storeFullResource=80;

	public static int unit=10000;
	public static Font defaultFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	/**
	 * This copies the defaultFont reference once, during class initialisation, so assigning a new
	 * defaultFont later leaves baseFont on the small plain system font.
	 */
	public static final Font baseFont=GameData.defaultFont;
	static
	{
		Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
		Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_LARGE);
	}
	public static final int[] durations= { 700, 3000, 3000, 3000 };
	/**
	 * Index into every string table, so it must lie between 0 and 4; load copies it from buffer
	 * byte 0 as stored.
	 */
	public static byte language;
	public static boolean chooseLanguage;
	public static byte soundLevel;
	/**
	 * Three ints stored at buffer offsets 3, 7 and 11 by save and load; resetCounters zeroes them
	 * in memory only, until the next save.
	 */
	public static int[] counters=new int[3];

	/**
	 * Stores value big-endian in four bytes from offset: 0x01020304 becomes 01, 02, 03, 04. The
	 * byte cast keeps the low eight bits, so the sign-extending shift of the top byte does no
	 * harm. offset+3 must lie inside buffer.
	 */
	public static final void writeInt(int value,byte[] buffer,int offset)
	{
		buffer[offset]=(byte)((value&0xFF000000)>>24);
		buffer[offset + 1]=(byte)((value&0x00FF0000)>>16);
		buffer[offset + 2]=(byte)((value&0x0000FF00)>>8);
		buffer[offset + 3]=(byte)((value&0x000000FF));
	}

	/**
	 * Reverses writeInt. Masking each byte with 0xFF stops sign extension, so a byte of 0x80 adds
	 * 128 rather than -128, while the top byte shifted by 24 restores the sign, so every int
	 * round-trips.
	 */
	public static final int readInt(byte[] buffer,int offset)
	{
		return (int)(buffer[offset + 3]&0x000000FF)|((int)(buffer[offset + 2]&0x000000FF)<<8)|((int)(buffer[offset + 1]&0x000000FF)<<16)|((int)(buffer[offset]&0x000000FF)<<24);
	}

	/**
	 * Layout: byte 0 is language, byte 1 is soundLevel, byte 2 is unused, and counters start at 3,
	 * 7 and 11. The buffer needs at least 15 bytes.
	 */
	public static final void load(byte[] buffer)
	{
		GameData.language=buffer[0];
		GameData.soundLevel=buffer[1];
		for(int i=0;i < 3;i++)
			GameData.counters[i]=GameData.readInt(buffer,3 + i*4);
	}

	/**
	 * Follows load's layout and writes bytes 0, 1 and 3 to 14; byte 2 keeps whatever the buffer
	 * already held.
	 */
	public static final void save(byte[] buffer)
	{
		buffer[0]=GameData.language;
		buffer[1]=GameData.soundLevel;
		for(int i=0;i < 3;i++)
			GameData.writeInt(GameData.counters[i],buffer,3 + i*4);
	}

	public static final void resetCounters()
	{
		for(int i=0;i < 3;i++)
			GameData.counters[i]=0;
	}

	/**
	 * Covers the full area given by Game.screenWidth and Game.screenHeight and leaves that colour
	 * set on g for later drawing.
	 */
	public static final void fillScreen(Graphics g,int red,int green,int blue)
	{
		g.setColor(red,green,blue);
		g.fillRect(0,0,Game.screenWidth,Game.screenHeight);
	}

	/**
	 * One slot per .png name, matching resourceNames indices 0 to 75.
	 */
	public static Image[] images=new Image[76];
	/**
	 * Sixty-eight image indices, each between 0 and 75, so each is valid in images and in the .png
	 * part of resourceNames; 13 appears twice.
	 */
	public static final int[] spriteOrder={
		13, 47, 51, 49, 50, 75, 71, 74, 73, 20, 21, 22, 23, 10, 8, 53, 39, 5,
		38, 6, 70, 46, 13, 14, 57, 58, 59, 60, 26, 27, 28, 29, 30, 40, 12, 25,
		41, 48, 42, 72, 9, 7, 56, 2, 4, 1, 3, 0, 61, 62, 63, 64, 65, 66, 67, 68,
		36, 31, 37, 15, 16, 17, 18, 11, 45, 34, 35, 54
	};
}
