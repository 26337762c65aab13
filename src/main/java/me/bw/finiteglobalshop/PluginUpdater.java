package me.bw.finiteglobalshop;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public class PluginUpdater {
	
	/**
	 * -1 means no check is scheduled.
	 */
	public static int taskID               = -1; // remember task ID in case it needs to be cancelled
	public static boolean hasNewVersion  = false;
	public static String newVersionURL   = "";
	public static String newVersionBukkit   = "";
	public static double newVersion           = 0;
	public static double curDownloadedVersion = -1.0;
	
	public static void setup(final Plugin plugin) {
		// The previous task is cancelled so that calling setup again does not stack repeating
		// checks.
		if (taskID != -1) {
			Bukkit.getScheduler().cancelTask(taskID);
			taskID = -1;
		}
		if (FiniteGlobalShop.config.getBoolean("autoUpdate.enabled", true))
			taskID = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable() {
				public void run() {
					// The repeating task runs on the main thread and hands each check to an async
					// task, so the network I/O does not block the server. The first run comes
					// after 1200 ticks and then every configured number of minutes times 1200.
					Bukkit.getScheduler().runTaskAsynchronously(plugin, new Runnable() {
						public void run() { update(Bukkit.getConsoleSender()); }});
				}
			}, 1200, FiniteGlobalShop.config.getInt("autoUpdater.checkInterval-Mins")*1200);
	}
	
	
	/**
	 * Checks if FiniteGlobalShop needs an update, if it does, downloads it. Else, does nothing.
	 * Returns true if the update check is successful and false otherwise.
	 * 
	 * Sends the status of the version check to the sender, if there is one
	 */
	public static boolean update(CommandSender sender) {
		String consolePrefix = (sender == Bukkit.getConsoleSender() ? "[FiniteGlobalShop] " : "");
		if (sender != null) sender.sendMessage(consolePrefix + Methods.getLang("outFgsUpdate-Checking"));
		
		String updatePage = "";
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL("http://dev.bukkit.org/server-mods/finite-global-shop/pages/current-build-info/").openStream()))) {
			String inputLine = null;
			while ((inputLine = in.readLine()) != null)
				updatePage = updatePage + inputLine + '\n';
		} catch (Exception e) {
			if (sender != null) sender.sendMessage(consolePrefix + Methods.getLang("outFgsUpdate-ErrFetch"));
			return false;
		}
		// An empty page is treated as a fetch failure.
		if (updatePage.equals("")) {
			if (sender != null) sender.sendMessage(consolePrefix + Methods.getLang("outFgsUpdate-ErrFetch"));
			return false;
		}
		
		URL fileUrl = null;
		// A missing File tag yields "", which the URL constructor rejects, ending the check.
		try { fileUrl = new URL(PluginUpdater.getFromWebpage(updatePage, "File").replace(" ", "")); }
		catch (MalformedURLException e) {
			if (sender != null) sender.sendMessage(consolePrefix + Methods.getLang("outFgsUpdate-ErrFetch"));
			return false;
		}
		
		// This is reset first so a failed parse does not leave the previous value in place.
		newVersion = -1;
		String tmpNewVersion = PluginUpdater.getFromWebpage(updatePage, "Version");
		if (tmpNewVersion.equals("") || !Methods.isDouble(tmpNewVersion)) {
			if (sender != null) sender.sendMessage(consolePrefix + Methods.getLang("outFgsUpdate-ErrFetch"));
			return false;
		}
		newVersion = Double.parseDouble(tmpNewVersion);
		
		// The new version must exceed both the running version and the last one downloaded.
		hasNewVersion = (newVersion > FiniteGlobalShop.version && newVersion > curDownloadedVersion);
		if (hasNewVersion) {
			if (sender != null) sender.sendMessage(consolePrefix + Methods.getLang("outFgsUpdate-Found"));
			
			if (downloadFile(new File("plugins" + File.separator + "update" + File.separator + "FiniteGlobalShop.jar"), fileUrl)) {
				// prevent the system from re-downloading obsolete versions:
				curDownloadedVersion = newVersion;
				if (sender != null) sender.sendMessage(consolePrefix + Methods.getLang("outFgsUpdate-Complete"));
			}
			else
				if (sender != null) sender.sendMessage(consolePrefix + Methods.getLang("outFgsUpdate-DlErr"));
		}
		else if (sender != null) sender.sendMessage(consolePrefix + Methods.getLang("outFgsUpdate-None"));
		
		// Returns true once the check succeeds, even if the download failed.
		return true;
	}
	
	
	/**
	 * Takes a webpage and gets the content of whatever is in *[tag]content[/tag]*,
	 * without spaces, matching the tag regardless of capitalization. Returns an
	 * empty string ("") if the link or content was not found
	 */
	public static String getFromWebpage(String webpage, String tag) {
		// Offsets found in lowerPage are used on webpage, which relies on lowercasing keeping the
		// length.
		webpage = webpage.replace(" ", "").replace("\n", "");
		String lowerPage = webpage.toLowerCase();
		tag = tag.toLowerCase();
		int indexA = lowerPage.indexOf("[" + tag + "]");
		int indexB = lowerPage.indexOf("[/" + tag + "]");
		if (indexA < 0 || indexB < 0) return "";
		
		// The +2 skips the brackets, e.g. "[version]" is tag.length() + 2 characters.
		return webpage.substring(indexA + tag.length() + 2, indexB);
	}
	
	
	/**
	 * Downloads the file at fileUrl to file. Returns true if completed successfully
	 * and false if an error happened. Also creates the parent folder if it does not
	 * already exist.
	 */
	public static boolean downloadFile(File file, URL fileUrl) {
		// mkdir creates only one level, so the grandparent folder must already exist.
		if (!file.getParentFile().exists()) file.getParentFile().mkdir();
			
		try (ReadableByteChannel rbc = Channels.newChannel(fileUrl.openStream());
			FileOutputStream fos = new FileOutputStream(file)) {
			// Long.MAX_VALUE asks for everything up to the end of the stream.
			fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
		}
		catch (Exception e) { e.printStackTrace(); return false; }
		return true;
	}
	
}
