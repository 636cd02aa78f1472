// Starts the app under Robolectric, its host, against the backend stand-in, and takes a person's
// actions from standard input, one a line:
//   tap ID|TEXT        tap a shown view (by id name or by its text) on the topmost window, one
//                      that takes a tap first
//   longtap ID|TEXT    long-press it
//   type ID|TEXT WORDS type WORDS into a text field
//   menu ID|TITLE      choose an item of the screen's options menu
//   pull ID|TEXT       pull a list down with a finger (refresh)
//   pullup ID|TEXT     pull it up (load the next page)
//   back               press back
//   expire             the backend's tokens expire, as time makes them
//   reopen             close the app's screens and start it again from its icon
//   panelkey DID       press the key of the panel (4-inch screen) with that did, as its address sync asks
//   wait MS            let the app run for MS milliseconds
//   camera FILE        hold the picture FILE (a PNG or JPEG of a QR or bar code) before the camera
//   show               print the screen's view tree and draw it to screens/NNN.png
//   quit
// Each action is followed by the screen's name and any toast. What the app throws on the main thread
// goes to its uncaught-exception handler (its crash screen), as on a phone; "! ..." is the launcher's
// own message (a view not found). Run it with ./start (README).
package launcher;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // Robolectric leaves a non-daemon thread behind, so the JVM is ended here.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        Backend.start();
        standin.WifiState.install();
        Host host = new Host();
        host.launch();
        File shots = new File("screens");
        shots.mkdirs();
        int shot = 0;
        report(host);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.out.print("> ");
        System.out.flush();
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            String[] w = line.split("\\s+", 2);
            String arg = w.length > 1 ? w[1] : "";
            try {
                switch (w[0]) {
                    case "": break;
                    case "quit": return;
                    case "tap": host.tap(arg); break;
                    case "longtap": host.longTap(arg); break;
                    case "type": {
                        String[] t = arg.split("\\s+", 2);
                        host.type(t[0], t.length > 1 ? t[1] : "");
                        break;
                    }
                    case "menu": host.menu(arg); break;
                    case "pull": host.pull(arg); break;
                    case "pullup": host.pullUp(arg); break;
                    case "back": host.back(); break;
                    case "expire": Backend.get().expireTokens(); break;
                    case "reopen": host.reopen(); break;
                    case "panelkey": System.out.println(standin.InfoRoutes.pressPanelKey(Backend.get(), arg) ? "key pressed" : "no panel " + arg); host.settle(200); break;
                    case "camera": standin.Camera.show(new File(arg).getAbsolutePath()); host.settle(500); break;
                    case "wait": host.settle(Long.parseLong(arg)); break;
                    case "device": System.out.println(standin.BleDevices.inRange(arg.replaceFirst("^ble\\s+", ""))); host.settle(200); break;
                    case "qing": System.out.println(standin.QingDevices.inRange(arg).mac); host.settle(200); break;
                    case "wifi": System.out.println(standin.WifiDevices.command(arg)); host.settle(200); break;
                    case "miot": System.out.println(standin.MiotDevices.inRange(arg)); host.settle(200); break;
                    case "meshplug": new standin.InfoDevices.MeshResettable(arg, "MH-plug").install(); host.settle(200); break;
                    case "adddevice": System.out.println(standin.AddDevices.command(arg)); host.settle(200); break;
                    case "show": {
                        System.out.print(host.tree());
                        String file = String.format("screens/%03d.png", ++shot);
                        host.png(file);
                        System.out.println("drawn: " + file);
                        break;
                    }
                    default: System.out.println("actions: tap, longtap, type, menu, pull, pullup, back, expire, reopen, panelkey, wait, camera, show, quit");
                }
            } catch (AssertionError | RuntimeException e) {
                System.out.println("! " + e.getMessage());
            }
            report(host);
            System.out.print("> ");
            System.out.flush();
        }
    }

    private static void report(Host host) {
        android.app.Activity a = host.current();
        System.out.println("screen: " + (a == null ? "none" : a.getClass().getSimpleName()));
        String toast = host.newToast();
        if (toast != null) System.out.println("toast: " + toast);
    }
}
