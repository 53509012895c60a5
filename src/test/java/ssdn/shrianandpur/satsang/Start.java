/*
 * Drives the app from the command line: main hands the steps to a Robolectric run of walk, which
 * launches the manifest's launcher activity and then applies each step. The stack list keeps the
 * launched activities in order, and current is the newest one that is not finishing. settle builds
 * newly started screens and prunes finished ones, so each step acts on whatever screen is left
 * showing. Dialogs are found only through ShadowDialog's latest dialog.
 */
package ssdn.shrianandpur.satsang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test (surefire skips the name): starts the app as Android would, from the manifest's
 * launcher, then takes each argument as a user's step. "back" presses back; any other text taps the
 * first shown view with that text, in a shown dialog first. After each step it launches the
 * activities that the app started, prints any other Intent, runs the main looper a few seconds and
 * prints the shown texts and the latest toast. At the end it saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Oldest first: launch appends to it, and CLEAR_TOP finishes a tail of it.
     */
    private final List<Activity> stack = new ArrayList<>();

    public static void main(String[] args) {
        // Set before JUnitCore starts, so the Robolectric runner sees it.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("start.steps", String.join("\n", args)); // the test runs in its own class loader
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.out.println(result.wasSuccessful() ? "START OK" : "START FAILED");
        System.exit(result.wasSuccessful() ? 0 : 1); // Robolectric leaves non-daemon threads behind
    }

    @Test
    public void walk() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher is resolved through the package manager, so the manifest decides the first
        // screen.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        launch(launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name));
        settle("start");
        // An empty property splits into one empty step, which is skipped.
        for (String step : System.getProperty("start.steps", "").split("\n")) {
            if (step.isEmpty()) continue;
            Dialog dialog = shownDialog();
            if (step.equals("back")) {
                // A shown dialog takes the back press ahead of the activity.
                if (dialog != null) dialog.onBackPressed();
                else if (current() != null) current().onBackPressed();
            } else {
                // The dialog is searched first, then the current activity's window.
                View view = dialog == null ? null : find(dialog.getWindow().getDecorView(), step);
                if (view == null && current() != null) view = find(current().getWindow().getDecorView(), step);
                if (view == null) throw new AssertionError("nothing shown reads \"" + step + "\"");
                tap(view);
            }
            settle(step);
        }
        saveScreen();
    }

    private void settle(String step) throws Exception {
        // 30 rounds of a 10 ms sleep plus 100 ms of looper time give about 3 s of simulated time.
        // Starts are drained each round, so a screen launched by another newly built screen is
        // built too.
        for (int i = 0; i < 30; i++) {
            Intent intent;
            // Activities in this package are built and added to stack. Any other intent, such as a
            // market link or a share chooser, is only printed, with its wrapped EXTRA_INTENT if it
            // has one.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(
                        RuntimeEnvironment.getApplication().getPackageName())) {
                    launch(intent);
                } else {
                    Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                    System.out.println("intent: " + intent.toUri(0) + (inner != null ? " with " + inner.toUri(0) : ""));
                }
            }
            Thread.sleep(10); // images arrive from the image loader's own threads
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Drops screens finished during the step, so current is the screen left showing.
        stack.removeIf(Activity::isFinishing);
        System.out.println("== after " + step + ": " + (current() == null ? "the app has closed" : current().getClass().getSimpleName()));
        if (current() != null) printTexts(current().getWindow().getDecorView());
        Dialog dialog = shownDialog();
        // The dialog is printed only while some activity remains.
        if (dialog != null && current() != null) {
            System.out.println("-- dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    private void launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // CLEAR_TOP finishes an earlier instance of the class and every screen above it.
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).getClass() == type) {
                    // subList from i includes the earlier instance itself, so it is finished
                    // together with every later entry.
                    for (Activity above : stack.subList(i, stack.size())) above.finish();
                    break;
                }
            }
        }
        stack.removeIf(Activity::isFinishing);
        stack.add(Robolectric.buildActivity(type, intent).setup().get());
    }

    private Activity current() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            // Skips activities that are finishing but not yet pruned.
            if (!stack.get(i).isFinishing()) return stack.get(i);
        }
        return null;
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog counts; an earlier one still open behind it is not found.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static View find(View view, String text) {
        // A hidden view and all its children are skipped.
        if (!view.isShown()) return null;
        // Appending "\n" to both sides makes "Exit" match "Exit" and "Exit\nmore", but not
        // "Exited".
        if (view instanceof TextView && (((TextView) view).getText().toString() + "\n").startsWith(text + "\n")) {
            return view; // the whole text or its first line
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    // A list row or grid cell is tapped through its AdapterView; anything else is clicked.
    private static void tap(View view) {
        // Walks up from the view. If an ancestor's parent is an AdapterView, that ancestor is the
        // row, and the list's item click fires for its position.
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) child.getParent();
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        // Otherwise the nearest clickable ancestor is clicked, or the topmost one reached if none
        // is clickable.
        view.performClick();
    }

    private static void printTexts(View view) {
        // Empty and hidden texts are left out, and line breaks print as " / " so each text stays
        // on one line.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText().toString().replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    private void saveScreen() throws Exception {
        if (current() == null) return;
        View decor = current().getWindow().getDecorView();
        // Sized from the decor view, with a shown dialog drawn on top and centred.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = shownDialog();
        if (dialog != null) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.translate((bitmap.getWidth() - dialogView.getWidth()) / 2f, (bitmap.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        // The path is relative to the working directory.
        File out = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screen: " + out);
    }
}
