/*
 * Stand-in for the kiosk tablet's touch screen and display. It boots the app in Robolectric as
 * Android would (MyApp from the manifest, then the manifest's MAIN/LAUNCHER activity), plays a
 * script of a user's taps and typing, and prints every screen it is asked for (visible texts,
 * dialogs, toasts), saving each as a PNG under screens/. It reaches the app only through views,
 * popup menus, dialogs and the back key.
 *
 * Start: stubs/device/run.sh [script] (standard input when no script is named), which runs it
 * through surefire with the system property device.script. Script lines:
 *   type <view-id> <text>    put text into a field
 *   tap <view-id or text>    tap a view (the open dialog's views first)
 *   menu <item title>        pick an item of the open popup menu
 *   back                     press the back key
 *   wait <ms>                let background work finish
 *   idle <ms>                let time pass untouched
 *   screen <name>            print the screen and save screens/<name>.png
 * Lines starting with # are comments.
 */
package stubs.device;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.partnerapi.PartnerApiServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1024dp-h768dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KioskDevice {

    private static final int PORT = 8443;

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private int toastsSeen;

    @Test
    public void play() throws Exception {
        startStandInUnlessRunning();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("> launch " + launch.getComponent().getShortClassName());
        open(launch);
        settle();

        try (BufferedReader in = new BufferedReader(new FileReader(System.getProperty("device.script")))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                String[] parts = line.split("\\s+", 2);
                String arg = parts.length > 1 ? parts[1] : "";
                act(parts[0], arg);
                settle();
            }
        }
    }

    private void act(String command, String arg) throws Exception {
        switch (command) {
            case "type": {
                String[] idAndText = arg.split("\\s+", 2);
                View view = find(idAndText[0]);
                ((EditText) view).setText(idAndText.length > 1 ? idAndText[1] : "");
                break;
            }
            case "tap":
                // performClick calls the click listener even for a disabled view, so a tap here
                // works on a disabled button, unlike a touch on a real screen, which a disabled
                // view ignores.
                find(arg).performClick();
                break;
            case "menu":
                pickMenuItem(arg);
                break;
            case "back":
                // Goes straight to the top activity's onBackPressed, so an open dialog is
                // bypassed. On Android the back key reaches the focused dialog window first.
                current().onBackPressed();
                break;
            case "wait":
                waitFor(Long.parseLong(arg));
                break;
            case "idle":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg)));
                break;
            case "screen":
                printScreen(arg.isEmpty() ? "screen" : arg);
                break;
            default:
                throw new IllegalArgumentException("Unknown action: " + command);
        }
    }

    /** Starts the Partner API stand-in in this process unless a server answers on the port. */
    private static void startStandInUnlessRunning() throws Exception {
        try (Socket ignored = new Socket("localhost", PORT)) {
            System.out.println("Partner API answers on port " + PORT);
        } catch (java.io.IOException notRunning) {
            PartnerApiServer.start(PORT, "stubs/partner-api/seed.json");
            System.out.println("Started the Partner API stand-in on port " + PORT);
        }
    }

    /** Lets background threads work while the main looper runs what they post to it. */
    private void waitFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!screens.isEmpty()) {
            screens.get(screens.size() - 1).pause();
        }
        screens.add(Robolectric.buildActivity(type, intent).setup());
    }

    /** Brings up the activities the app started and takes away those it finished. */
    private void settle() throws ClassNotFoundException {
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("  opens " + next.getComponent().getShortClassName());
            open(next);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> screen = screens.get(i);
            if (screen.get().isFinishing()) {
                System.out.println("  closes " + screen.get().getClass().getSimpleName());
                boolean wasOnTop = i == screens.size() - 1;
                if (wasOnTop) {
                    screen.pause(); // a screen below the top was paused when the next one opened
                }
                screen.stop().destroy();
                screens.remove(i);
                if (wasOnTop && !screens.isEmpty()) {
                    screens.get(screens.size() - 1).resume();
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (screens.isEmpty()) {
            System.out.println("  the app has closed");
        }
    }

    private Activity current() {
        if (screens.isEmpty()) {
            throw new IllegalStateException("No screen is open.");
        }
        return screens.get(screens.size() - 1).get();
    }

    private List<Dialog> openDialogs() {
        List<Dialog> open = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                open.add(dialog);
            }
        }
        return open;
    }

    /** Finds a shown view by its id name or its visible text, the top dialog's first. */
    private View find(String idOrText) {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = openDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            roots.add(dialogs.get(i).getWindow().getDecorView());
        }
        roots.add(current().getWindow().getDecorView());
        Activity activity = current();
        int id = activity.getResources().getIdentifier(idOrText, "id", activity.getPackageName());
        for (View root : roots) {
            View found = id != 0 ? root.findViewById(id) : null;
            if (found == null) {
                found = findByText(root, idOrText);
            }
            if (found != null && found.isShown()) {
                return found;
            }
        }
        throw new IllegalArgumentException("No view shown with id or text: " + idOrText);
    }

    private static View findByText(View view, String text) {
        // A field's typed content is not a label to tap.
        if (view instanceof TextView && !(view instanceof EditText) && view.isShown()
                && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void pickMenuItem(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        ShadowPopupMenu shadow = shadowOf(popup);
        if (popup == null || !shadow.isShowing()) {
            throw new IllegalStateException("No popup menu is open.");
        }
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.equalsIgnoreCase(item.getTitle().toString())) {
                shadow.getOnMenuItemClickListener().onMenuItemClick(item);
                popup.dismiss();
                return;
            }
        }
        throw new IllegalArgumentException("No menu item titled: " + title);
    }

    private void printScreen(String name) throws Exception {
        Activity activity = current();
        System.out.println("=== " + name + ": " + activity.getClass().getSimpleName());
        View decor = activity.getWindow().getDecorView();
        printViews(decor, "  ");
        List<Dialog> dialogs = openDialogs();
        for (Dialog dialog : dialogs) {
            System.out.println("  [dialog]");
            printViews(dialog.getWindow().getDecorView(), "    ");
        }
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            System.out.print("  [menu]");
            for (int i = 0; i < popup.getMenu().size(); i++) {
                System.out.print(" | " + popup.getMenu().getItem(i).getTitle());
            }
            System.out.println();
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Object text = ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text");
            System.out.println("  [toast] " + text);
        }
        savePng(name, decor, dialogs);
    }

    private void printViews(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        String id = view.getId() != View.NO_ID && view.getId() > 0
                ? idName(view) : null;
        StringBuilder line = new StringBuilder();
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                line.append('"').append(text.getText().toString().replace('\n', ' ')).append('"');
            } else if (text.getHint() != null) {
                line.append("(hint: ").append(text.getHint()).append(')');
            }
            if (view instanceof CompoundButton) {
                line.insert(0, ((CompoundButton) view).isChecked() ? "[x] " : "[ ] ");
            }
            if (text.getError() != null) {
                line.append("  error: ").append(text.getError());
            }
            if (!view.isEnabled()) {
                line.append("  (disabled)");
            }
        } else if (view instanceof ImageView && id != null) {
            line.append(((ImageView) view).getDrawable() != null ? "(image)" : "(no image)");
        }
        if (line.length() > 0 || (id != null && !(view instanceof ViewGroup))) {
            System.out.println(indent + (id != null ? id + ": " : "") + line);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViews(group.getChildAt(i), indent);
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException noName) {
            return null;
        }
    }

    private static void savePng(String name, View decor, List<Dialog> dialogs) throws Exception {
        int width = Math.max(decor.getWidth(), 1);
        int height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog dialog : dialogs) {
            View window = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate(Math.max(0, (width - window.getWidth()) / 2f),
                    Math.max(0, (height - window.getHeight()) / 2f));
            canvas.drawColor(0x66000000);
            window.draw(canvas);
            canvas.restore();
        }
        File dir = new File("screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file.getPath());
    }
}
