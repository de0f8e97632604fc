/*
 * Shows a trial-status form and handles its commands. The constructor picks Chinese or English
 * text from the device locale and builds the three commands once. showTrialForm builds a new form
 * whose message and second command depend on trialLevel. commandAction matches the pressed command
 * by reference: Buy calls game.buy, Try returns to the screen given at construction, and Back ends
 * the midlet.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import lib.vendor.store.trial.GameController;

public final class TrialDialog implements CommandListener {
    /**
     * These texts are static, so each constructor call rewrites them for every instance.
     */
    private static String titleText = "Trial Version";
    private static String bodyText = "Thank you for playing this Brightleaf game.\nYou can enjoy";
    private static String suffixText = " free trial now";
    private static String expiredText = "Trial Version is finished\nIf you want to have a full version game,please press buy to continue";
    private static String buyLabel = "Buy";
    private static String tryLabel = "Try";
    private static String backLabel = "Back";

    private String locale = "en";

    private GameController game = null;
    private Display display;
    private Form form;
    private Command buyCommand;
    private Command tryCommand;
    private Command backCommand;

    private Displayable returnScreen;
    private GameMidlet midlet;

    public TrialDialog( GameMidlet midlet, GameController game, Display display,
            Displayable displayable) {
        this.display = display;
        this.game = game;
        this.midlet = midlet;
        // getProperty can return null; toLowerCase then throws, and the catch falls back to
        // English.
        locale = System.getProperty("microedition.locale");
        try {
            locale = locale.toLowerCase();
            // Any locale containing zh, such as zh-tw, selects the Chinese text; every other
            // locale gets English.
            if (locale.indexOf("zh") >= 0) {
                locale = "zh";
            } else {
                locale = "en";
            }
        } catch (Exception ex) {
            locale = "en";
        }
        if (locale.equals("zh")) {
            titleText = "\u8a66\u7528\u7248";
            bodyText = "\u5e0c\u671b\u60a8\u559c\u6b61\u9019\u500b\u7531Brightleaf\u5e36\u7d66\u60a8\u7684\u624b\u6a5f\u904a\u6232\u3002\n ";
            suffixText = "\u4f60\u53ef\u4ee5\u4f5c\u6709\u9650\u5ea6\u8a66\u73a9\u3002";
            expiredText = "\u8a66\u73a9\u5b8c\u7562\n\u5982\u60f3\u4eab\u53d7\u5b8c\u6574\u7248\u672c\u8acb\u6309\u8cfc\u8cb7\u7e7c\u7e8c";
            buyLabel = "\u8cfc\u8cb7";
            tryLabel = "\u8a66\u73a9";
            backLabel = "\u96e2\u958b";
        } else {
            titleText = "Trial Version";
            bodyText = "Thank you for playing this Brightleaf game.\nYou can enjoy";
            suffixText = " free trial now";
            expiredText = "Trial Version is finished\nIf you want to have a full version game,please press buy to continue";
            buyLabel = "Buy";
            tryLabel = "Try";
            backLabel = "Back";
        }
        // The commands are created once so that commandAction can compare them by reference. In
        // MIDP a lower priority number ranks higher, here 1 for Buy.
        buyCommand = new Command(buyLabel, Command.OK, 1);
        tryCommand = new Command(tryLabel, Command.ITEM, 2);
        backCommand = new Command(backLabel, Command.ITEM, 2);
        // Screen that Try switches back to.
        returnScreen = displayable;
    }

    public final void showTrialForm(int trialLevel) {
        form = null;
        form = new Form(titleText);
        String str = null;
        // A positive level shows the remaining-trial text with Try. Zero or below shows the
        // expired text with Back. Buy is added in both cases.
        if ( trialLevel > 0 ){
            str = bodyText + suffixText;
        }else{
            str = expiredText;
        }
        form.append(str );
        form.addCommand(buyCommand);
        if ( trialLevel > 0 ){
            form.addCommand(tryCommand);
        }else{
            form.addCommand(backCommand);
        }
        form.setCommandListener(this);
        showScreen(form);
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        if ( cmd == buyCommand ){
            game.buy();
        }else if ( cmd == tryCommand ){
            showScreen(returnScreen);
        }else if ( cmd == backCommand ){
            midlet.notifyDestroyed();
        }
    }

    /**
     * After switching screens, this blocks the calling thread for 1000 ms; an interrupt only ends
     * the wait early.
     */
    private void showScreen(Displayable displayable) {
        display.setCurrent(displayable);
        try {
            Thread.sleep(1000);
        } catch (Exception ex) {
        }
    }
}
