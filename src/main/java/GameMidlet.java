/*
 * Serves as the application entry point and holds the localised text tables. Each table has five
 * entries indexed by languageIndex. loadLocalizedStrings copies the entry for the current index
 * into single-value fields that the rest of the program reads. The lifecycle methods create the
 * display and game canvas on first start, then pass resume, pause and shutdown on to that canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet {
    /**
     * Both stay null until the first startApp call creates them.
     */
    Display display;
    GameCanvas gameCanvas;
    /**
     * Selects the entry of every table below. loadLocalizedStrings indexes five-entry arrays with
     * it, so it must stay within 0 to 4 or that call throws ArrayIndexOutOfBoundsException.
     */
    public static int languageIndex = 0;

    /**
     * Help screen text per language index. Line breaks are embedded as newline characters, and the
     * first entry breaks its text into short lines throughout.
     */
    static final String helpTexts[] = {
         "游戏的目标操作小公主\n通过6个关卡.当你搜\n集了所有的工艺品(花\n朵，贝壳，水晶)就可\n以通关.\n\n操作：\n上/2，下/8，左/4，右/6；\n左软键暂停游戏或者返\n回主菜单；\n你可以在选项设置菜单\n中选择不同难度的游戏\n模式.",
         "Formålet med spillet er at lede den lille prinsesse gennem de seks levels. Spillet er slut, når alle artefakter (blomster, skaller og krystaller) er indsamlet.\n\nStyring - tryk knap 2/op, 8/ned, 4/venstre, 6/højre for at styre prinsessen.\n\nIndstillinger - indstil lyd, sprog og mode for at spille. Vælg Turbo for at intensivere spiloplevelsen.\n\nBrug venstre soft key for at holde pause i spillet eller vende tilbage til menuen.",
         "Ziel des Spieles ist es, die kleine Prinzessin durch die sechs Ebenen zu geleiten. Die Ebene gilt als bewältigt, sobald sämtliche Objekte (Blumen, Muscheln oder Kristalle) eingesammelt worden sind.\n\nKontrollen - Taste 2/nach oben, bzw. 8/nach unten, 4/nach links, 6/nach rechts drücken, um die Prinzessin zu lenken.\n\nEinstellungen - wähle Toneinstellung, Sprache und Mode um das Spiel zu beginnen. Turbo wählen, wenn du noch größere Herausforderungen suchst.\n\nLinke Soft Key drücken um das Spiel kurz zu unterbrechen oder zum Menü zurückzukehren.",
         "Le but du jeu, c'est de guider la petite princesse à travers les six niveaux. Le jeu est fini quand tous les artéfacts (fleurs, coquilles et crystaux) ont été rassemblés.\n\nCommandes - appuyiez sur la touche 2/haut, 8/bas, 4/à gauche, 6/à droite, en controllant la princesse.\n\nOptions - choisissez le son, la langue, et le mode de jeu. Choisissez turbo pour rendre le jeu plus intensif.\n\nAppuyiez sur la touche programmable à gauche pour pauser ou pour retourner au menu.",
         "El fin del juego es llevar a la pequeña princesa a través de los seis niveles del juego. El juego termina, cuando todos los objetos (flores, conchas y cristales) son recogidos.\n\nManejo - usa el botón arriba/2, abajo/8, izquierda/4, derecha/6 para manejar a la princesa.\n\nOpciones - escoge la opción de sonido, lenguaje y modo para jugar. Escoge el modo Turbo para intensivar el reto del juego.\n\nPara hacer una pausa o salir al menú, usa la tecla izquierda."
    };
    static final String languageNames[] = {"简体中文", "简体中文", "简体中文", "简体中文", "简体中文"};
    /**
     * One row per language, each naming the three maps in order. The selected row becomes
     * mapNameRow.
     */
    static final String mapNames[][] = {
        {"村庄", "海滩", "北极"},
        {"村庄", "海滩", "北极"},
        {"村庄", "海滩", "北极"},
        {"村庄", "海滩", "北极"},
        {"村庄", "海滩", "北极"}
    };
    /**
     * Each pair holds the on word first and the off word second.
     */
    static final String toggleLabels[][] = {{"开", "关"}, {"开", "关"}, {"开", "关"}, {"开", "关"}, {"开", "关"}};
    static final String exitConfirmTexts[] = {
        "确定要退出?", "确定要退出?", "确定要退出?", "确定要退出?", "确定要退出?"
    };
    static final String exitLabels[] = {"退出游戏", "退出游戏", "退出游戏", "退出游戏", "退出游戏"};
    static final String selectLabels[] = {"选择", "选择", "选择", "选择", "选择"};
    static final String changeLabels[] = {"改变", "改变", "改变", "改变", "改变"};
    static final String backLabels[] = {"返回", "返回", "返回", "返回游戏", "返回"};
    static final String menuLabels[] = {"菜单", "菜单", "菜单", "菜单", "菜单"};
    static final String startLabels[] = {"开始游戏", "开始游戏", "开始游戏", "开始游戏", "开始游戏"};
    static final String continueLabels[] = {"继续游戏", "继续游戏", "继续游戏", "继续游戏", "继续游戏"};
    static final String helpLabels[] = {"帮助指南", "帮助指南", "帮助指南", "帮助指南", "帮助指南"};
    static final String instructionLabels[] = {"游戏说明", "游戏说明", "游戏说明", "游戏说明", "游戏说明"};
    static final String scoreLabels[] = {"你的得分:", "你的得分:", "你的得分:", "你的得分:", "你的得分:"};
    static final String optionsLabels[] = {"选项设置", "选项设置", "选项设置", "选项设置", "选项设置"};
    static final String soundEffectLabels[] = {"音效: ", "音效: ", "音效: ", "音效: ", "音效: "};
    static final String languageLabels[] = {"语言:", "语言: ", "语言: ", "语言: ", "语言: "};
    static final String yesLabels[] = {"是", "是", "是", "是", "是"};
    static final String noLabels[] = {"否", "否", "否", "否 ", "否"};
    static final String resumeLabels[] = {"返回游戏", "继续游戏", "继续游戏", "继续游戏", "继续游戏"};
    static final String pauseLabels[] = {"暂停", "暂停", "暂停", "暂停", "暂停"};
    static final String confirmLabels[] = {"确定", "确定", "确定", "确定", "确定"};
    static final String clearLabels[] = {"清除", "清除", "清除", "清除", "清除"};
    /**
     * The tables from here on are public, so code outside this class can read them by language
     * index as well as through the current-value fields.
     */
    public static String deleteSaveWarnings[] = {
        "你的存档会被删除. 继续?", "你的存档会被删除. 继续?", "你的存档会被删除. 继续?", "你的存档会被删除. 继续?", "你的存档会被删除. 继续?"
    };
    public static String namePrompts[] = {"输入你的名字:", "输入你的名字:", "输入你的名字:", "输入你的名字:", "输入你的名字"};
    public static String levelLabels[] = {"关卡", "关卡", "关卡", "关卡", "关卡"};
    public static String completeLabels[] = {"完成", "完成", "完成", "完成", "完成"};
    public static String failLabels[] = {"失败!", "失败!", "失败!", "失败!", "失败!"};
    public static String gameOverLabels[] = {"游戏结束", "游戏结束", "游戏结束", "游戏结束", "游戏结束"};
    public static String lifeLabels[] = {"生命", "生命", "生命", "生命", "生命"};
    public static String anyKeyLabels[] = {"按任何键", "按任何键", "按任何键", "按任何键", "按任何键"};
    /**
     * Each row is the pair of difficulty names, easy first and hard second.
     */
    public static String difficultyLabels[][] = {
        {"简单", "困难"}, {"简单", "困难"}, {"简单", "困难"}, {"简单", "困难"}, {"简单", "困难"}
    };
    public static String modeLabels[] = {"模式", "模式", "模式", "模式", "模式"};
    /**
     * Private, so the option names reach other code only through optionLabelRow after a load.
     */
    private static final String optionNamesByLanguage[][] = {
        {"音乐: ", "音效: ", "语言:", "游戏模式: "},
        {"音乐: ", "音效: ", "语言: ", "游戏模式: "},
        {"音乐: ", "音效: ", "语言: ", "游戏模式: "},
        {"音乐: ", "音效: ", "语言: ", "游戏模式: "},
        {"音乐: ", "音效: ", "语言: ", "游戏模式: "}
    };
    /**
     * The fields from here on hold the text for the current language. They start empty and are
     * filled by loadLocalizedStrings, so text drawn before that call appears blank.
     */
    public static String clearLabel = "";
    public static String modeLabel = "";
    public static String levelLabel = "";
    public static String completeLabel = "";
    public static String failLabel = "";
    public static String gameOverLabel = "";
    public static String lifeLabel = "";
    public static String optionsLabel = "";
    public static String deleteSaveWarning = "";
    public static String namePrompt = "";
    /**
     * Array-valued current fields are pointed at the selected table row rather than copied, so
     * writing into one also changes that table.
     */
    public static String difficultyPair[] = {"", ""};    
    static String mapNameRow[] = {"", "", ""};    
    static String bannerText = "";
    static String helpText = "";
    static String exitConfirmText = "";
    static String exitLabel = "";    
    static String selectLabel = "";  
    static String changeLabel = "";  
    static String menuLabel = "";    
    static String backLabel = "";
    /**
     * loadLocalizedStrings does not assign this field, so it keeps this text whatever the
     * language.
     */
    static String rankingLabel = "分数排行";   
    static String startLabel = "";
    static String continueLabel = "";
    static String helpLabel = "";    
    static String instructionLabel = "";
    static String scoreLabel = "";
    static String yesLabel = "";     
    static String noLabel = "";      
    static String resumeLabel = "";  
    static String pauseLabel = "";   
    static String confirmLabel = "";
    static String toggleLabelPair[] = {"", ""};    
    /**
     * Starts with the same names as the first language row, so the options can be labelled before
     * any load.
     */
    public static String optionLabelRow[] = {"音乐: ", "音效: ", "语言:", "游戏模式: "};  
    
    /**
     * Builds the display and canvas only on the first call. Later calls, such as after a pause,
     * reuse them and only resume the canvas.
     */
    public final void startApp() throws MIDletStateChangeException {
      if (gameCanvas == null) {
        getAppProperty("MIDlet-Version");
        display = Display.getDisplay(this);
        gameCanvas = new GameCanvas(display, this);
      }
      gameCanvas.resume();
    } 
    /**
     * Hands the system's pause request to the canvas.
     */
    public final void pauseApp() { 
      gameCanvas.pause();
    } 
    /**
     * Shuts the canvas down before notifyDestroyed, which reports the MIDlet as ended whatever
     * value unconditional has.
     */
    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException { 
      gameCanvas.shutdown();
      notifyDestroyed();
    }
    /**
     * Call after changing languageIndex and before drawing any text. Each line copies one table
     * entry into its current-value field. The banner table is local and is rebuilt on every call.
     */
    public final static void loadLocalizedStrings() {
       String bannerTexts[] = {
         "《追逐》版本1.0.7 汉化版 由NOVA手游汉化组 LUMEN汉化 更多游戏请访问:        www.sample-games.example",
         "《追逐》版本1.0.7 汉化版 由NOVA手游汉化组 LUMEN汉化 更多游戏请访问:        www.sample-games.example",
         "《追逐》版本1.0.7 汉化版 由NOVA手游汉化组 LUMEN汉化 更多游戏请访问:        www.sample-games.example",
         "《追逐》版本1.0.7 汉化版 由NOVA手游汉化组 LUMEN汉化 更多游戏请访问:        www.sample-games.example",
         "《追逐》版本1.0.7 汉化版 由NOVA手游汉化组 LUMEN汉化 更多游戏请访问:        www.sample-games.example"
       };
       helpText = helpTexts[languageIndex];
       bannerText = bannerTexts[languageIndex];
       exitConfirmText = exitConfirmTexts[languageIndex];
       toggleLabelPair = toggleLabels[languageIndex];
       exitLabel = exitLabels[languageIndex];   
       selectLabel = selectLabels[languageIndex];
       backLabel = backLabels[languageIndex];   
       menuLabel = menuLabels[languageIndex];   
       startLabel = startLabels[languageIndex]; 
       continueLabel = continueLabels[languageIndex];
       helpLabel = helpLabels[languageIndex];   
       instructionLabel = instructionLabels[languageIndex];
       scoreLabel = scoreLabels[languageIndex]; 
       optionsLabel = optionsLabels[languageIndex];
       yesLabel = yesLabels[languageIndex];     
       noLabel = noLabels[languageIndex];       
       resumeLabel = resumeLabels[languageIndex];
       pauseLabel = pauseLabels[languageIndex]; 
       confirmLabel = confirmLabels[languageIndex];
       clearLabel = clearLabels[languageIndex]; 
       changeLabel = changeLabels[languageIndex];
       mapNameRow = mapNames[languageIndex];
       deleteSaveWarning = deleteSaveWarnings[languageIndex];
       namePrompt = namePrompts[languageIndex];
       difficultyPair = difficultyLabels[languageIndex];
       modeLabel = modeLabels[languageIndex];
       levelLabel = levelLabels[languageIndex];
       completeLabel = completeLabels[languageIndex];
       failLabel = failLabels[languageIndex];
       gameOverLabel = gameOverLabels[languageIndex];
       lifeLabel = lifeLabels[languageIndex];
       // The option names are taken last, and their row replaces the defaults set at declaration.
       optionLabelRow = optionNamesByLanguage[languageIndex];
    }    
}
