package messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.zenvilor.micro.mcool.LauncherMIDlet;

import support.Emulator;
import unnamed.AccountForm;
import unnamed.AppManager;
import unnamed.AppUtil;
import unnamed.ChatBuffer;
import unnamed.LanguageStrings;
import unnamed.LayeredCanvas;
import unnamed.ListView;
import unnamed.MenuCanvas;
import unnamed.RecordStorage;
import unnamed.SplashCanvas;

/**
 * Issue 5: the messenger's jobs that need no network, started from the launcher's messenger entry
 * (switchService("MSN")), one test a job, driving AccountForm with the key bindings MenuCanvas
 * hands it. On a fresh record store RecordStorage.finishDb stops on the blanked default record
 * and the empty cipher key (see the README), so the messenger is built here as initScreens builds
 * it after finishDb; the status record the language job reads is the one the options job saves.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessengerJobsTest
{
    private static LauncherMIDlet midlet;
    private static AccountForm form;

    @BeforeClass
    public static void startMessenger() throws Exception
    {
        midlet = (LauncherMIDlet) Emulator.start("com.zenvilor.micro.mcool.LauncherMIDlet");
        Emulator.waitFor(midlet, LayeredCanvas.class, 3000);
        Thread.sleep(3500);
        Emulator.press(midlet, -6); // disclaimer OK
        Thread.sleep(800);
        Emulator.press(midlet, -7); // stay offline
        Thread.sleep(300);
        midlet.switchService("MSN");
        assertTrue(Emulator.waitFor(midlet, SplashCanvas.class, 2000) instanceof SplashCanvas);
        Thread.sleep(2600); // the splash task runs AppManager.start

        RecordStorage store = new RecordStorage();
        AppManager.game = store;
        RecordStorage.loadImages();
        LanguageStrings.setLanguage(0);
        RecordStorage.screens[0] = new AccountForm(AppManager.midlet, store, (byte) 1);
        RecordStorage.currentScreen = RecordStorage.screens[0];
        form = RecordStorage.screens[0];
        form.initialize();
    }

    private static void key(char code, int type) throws InterruptedException
    {
        form.handleEvent(AppUtil.combineChars(code, (byte) type), 0);
        Thread.sleep(200);
    }

    private static void command(javax.microedition.lcdui.Command command) throws InterruptedException
    {
        form.commandAction(command, form.canvas.form);
        Thread.sleep(300);
    }

    private static Object field(Object owner, String name) throws Exception
    {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void a_splashThenAccountListAndAddAccountForms() throws Exception
    {
        assertSame(form.canvas, Emulator.current(midlet));
        assertEquals(31, form.currentState);
        assertEquals(LanguageStrings.uiLabels[43], form.canvas.headerText);

        key('\u00c5', 1); // edit the empty first row: the domain choice
        ChoiceGroup domains = form.canvas.firstChoice;
        assertEquals(3, domains.size());
        command(form.canvas.helpCommand);
        Form signIn = form.canvas.form;
        assertSame(signIn, Emulator.current(midlet));
        assertSame(form.canvas.firstTextField, signIn.get(0));
        assertEquals(domains.getString(1), form.canvas.title);
        assertEquals(TextField.PASSWORD, form.canvas.secondTextField.getConstraints() & TextField.PASSWORD);
    }

    private static String[] signInMessage(String email, String password) throws Exception
    {
        key('\u00c5', 1);
        form.canvas.firstChoice.setSelectedIndex(2, true); // no domain: the address as typed
        command(form.canvas.helpCommand);
        form.canvas.firstTextField.setString(email);
        form.canvas.secondTextField.setString(password);
        command(form.canvas.exitCommand);
        MenuCanvas alert = AccountForm.screenStack.display;
        assertSame(alert, Emulator.current(midlet));
        assertEquals(LanguageStrings.uiLabels[25], alert.headerText);
        String[] lines = (String[]) field(alert, "messageLines");
        key('\u0404', 4); // the alert's key: back to the form
        Thread.sleep(100);
        assertSame(form.canvas.form, Emulator.current(midlet));
        command(form.canvas.cancelCommand); // back to the account list
        return lines;
    }

    @Test
    public void b_signInFormValidation() throws Exception
    {
        assertTrue(signInMessage("", "secret1")[0].startsWith(LanguageStrings.uiLabels[86].trim()));
        assertTrue(signInMessage("bob", "secret1")[0].startsWith(LanguageStrings.uiLabels[86].trim()));
        String[] shortPassword = signInMessage("bob@example.com", "ab");
        assertEquals(LanguageStrings.uiLabels[80], join(shortPassword));
    }

    private static String join(String[] lines)
    {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < lines.length; i++) b.append(i == 0 ? "" : " ").append(lines[i]);
        return b.toString();
    }

    @Test
    public void c_helpTopicsThenATopicsText() throws Exception
    {
        // through the canvas: the left soft key opens the account list's menu, Help is its 6th row
        Emulator.press(midlet, -6);
        assertTrue(form.canvas.optionsMenuOpen);
        int down = Emulator.keyOf(midlet, javax.microedition.lcdui.Canvas.DOWN);
        for (int i = 0; i < 5; i++) Emulator.press(midlet, down);
        Emulator.press(midlet, Emulator.keyOf(midlet, javax.microedition.lcdui.Canvas.FIRE));
        assertEquals(6, form.currentState);
        ListView topics = (ListView) form.canvas.items[0];
        assertEquals(LanguageStrings.helpTexts[0].length, ((String[]) field(topics, "items")).length);
        topics.setSelectedIndex(2);
        key('\u0017', 1);
        ChatBuffer text = (ChatBuffer) form.canvas.items[0];
        assertEquals(LanguageStrings.helpTexts[1][2], join(vectorToArray(field(text, "lines"))));
        key('\u0005', 4); // back to the topics
        key('\u0005', 4); // back to the account list
        assertEquals(31, form.currentState);
        assertNull(LanguageStrings.helpTexts);
    }

    private static String[] vectorToArray(Object vector)
    {
        java.util.Vector v = (java.util.Vector) vector;
        String[] a = new String[v.size()];
        v.copyInto(a);
        return a;
    }

    @Test
    public void e_languageChoiceReloadsTheLabels() throws Exception
    {
        key('\u00c6', 1);
        ChoiceGroup languages = form.canvas.firstChoice;
        assertEquals(LanguageStrings.languageNames[0][1], languages.getString(1));
        languages.setSelectedIndex(1, true);
        String[] before = LanguageStrings.uiLabels;
        command(form.canvas.menuCommand);
        assertEquals(1, LanguageStrings.getSelectedLanguage());
        assertTrue(before != LanguageStrings.uiLabels);
        assertSame(form.canvas, Emulator.current(midlet));
        assertEquals(31, form.currentState);
    }

    @Test
    public void d_optionsAreSavedAndAboutShowsTheSplash() throws Exception
    {
        key('\u000b', 1);
        assertEquals(8, form.currentState);
        ListView options = (ListView) form.canvas.items[0];
        options.getValueArray()[0] = 1; // sound on
        key('\u000e', 1);
        assertEquals(1, RecordStorage.quinaryStatus);
        assertEquals(31, form.currentState);

        key('\u0004', 1);
        assertEquals(7, form.currentState);
        assertEquals(Boolean.TRUE, field(form.canvas, "splashVisible"));
        assertNotNull(AppUtil.aboutWlm);
        key('\u0005', 4);
        assertEquals(31, form.currentState);
    }

    @Test
    public void f_exitReturnsToTheLauncherHome() throws Exception
    {
        key('\u0001', 1);
        assertTrue(Emulator.waitFor(midlet, LayeredCanvas.class, 5000) instanceof LayeredCanvas);
        assertNotNull(midlet.mainEngine);
        assertNull(midlet.msnClient);
    }
}
