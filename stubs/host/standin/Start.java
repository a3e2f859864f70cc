// The start: does the host's part on Robolectric. Starts the backend stand-in, points the app at it,
// launches the manifest's launcher activity on the stand-in device, lets the app go on by itself
// and saves a PNG of the screen it reaches to target/screen.png. Run with: mvn test -Dtest=Start
package standin;

import com.selsarix.myapplication.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        MainActivity.BASEURL = backend.baseUrl();
        Device.startProcess();
        Device device = Device.launch();
        device.run(Long.getLong("seconds", 5) * 1000);
        File png = new File("target/screen.png");
        device.screenshot(png);
        System.out.println("[start] " + device.top().getClass().getSimpleName() + " on screen, saved to " + png.getAbsolutePath());
        backend.stop();
    }
}
