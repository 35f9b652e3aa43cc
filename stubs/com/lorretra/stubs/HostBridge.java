// Stand-in for the emulator host program's bridge on port 21505 (commands from the launcher to the PC).
package com.lorretra.stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Listens on loopback. Each connection carries one command (the bytes up to its end): exportapk-,
 * import-, exportshortcut-..., setWallpaper. Each command is kept in memory, printed and appended
 * to target/host-bridge.log. For setWallpaper it does the host's part: the "chosen" picture (see
 * setWallpaperImage; none = the user cancelled) is copied into the wallpaper folder and the
 * xyfConfig answer file that DeviceTools waits for is written there.
 */
public class HostBridge {

    private final ServerSocket server;
    private final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
    private final File log = new File("target/host-bridge.log");
    private File wallpaperDir = new File("/sdcard/Pictures/XYFWallpaper");
    private File wallpaperImage;

    public static HostBridge start(int port) throws IOException {
        return new HostBridge(port);
    }

    /** Argument: [port (21505)]. Runs until killed. */
    public static void main(String[] args) throws IOException, InterruptedException {
        HostBridge b = start(args.length > 0 ? Integer.parseInt(args[0]) : 21505);
        System.out.println("Host bridge stand-in on 127.0.0.1:" + b.server.getLocalPort());
        Thread.currentThread().join();
    }

    private HostBridge(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "host-bridge");
        t.setDaemon(true);
        t.start();
    }

    public void stop() throws IOException {
        server.close();
    }

    /** The commands received so far, oldest first. */
    public List<String> getCommands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    /** Where the guest reads the wallpaper answer (DeviceTools: /sdcard/Pictures/XYFWallpaper). */
    public void setWallpaperDir(File dir) {
        wallpaperDir = dir;
    }

    /** The picture the host's user picks on the next setWallpaper; null = cancel. */
    public void setWallpaperImage(File image) {
        wallpaperImage = image;
    }

    private void accept() {
        while (!server.isClosed()) {
            try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
                String command = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                commands.add(command);
                System.out.println("host bridge: " + command);
                synchronized (log) {
                    log.getAbsoluteFile().getParentFile().mkdirs();
                    try (Writer w = new OutputStreamWriter(new FileOutputStream(log, true), StandardCharsets.UTF_8)) {
                        w.write(command + "\n");
                    }
                }
                if (command.equals("setWallpaper")) {
                    answerWallpaper();
                }
            } catch (SocketException e) {
                // closed by stop()
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void answerWallpaper() throws IOException {
        wallpaperDir.mkdirs();
        String answer = "{\"status\":0}";
        if (wallpaperImage != null) {
            Files.copy(wallpaperImage.toPath(), new File(wallpaperDir, wallpaperImage.getName()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            answer = "{\"status\":1,\"fileName\":\"" + wallpaperImage.getName() + "\"}";
        }
        File tmp = new File(wallpaperDir, "xyfConfig.tmp");
        Files.write(tmp.toPath(), answer.getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), new File(wallpaperDir, "xyfConfig").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
