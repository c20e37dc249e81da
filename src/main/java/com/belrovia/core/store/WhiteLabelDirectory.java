package com.belrovia.core.store;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.util.ContextUtil;
import com.belrovia.core.util.ImageResolutionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/*
 * Represents the root directory (in the app's private storage) where all information regarding the white label project can be stored.
 * 
 * Contains methods to store a given file under the root and to read it back.
 * 
 */
public class WhiteLabelDirectory {
	public static WhiteLabelDirectory instance;
	
	public static WhiteLabelDirectory getInstance(){
		if (instance == null){
			instance = new WhiteLabelDirectory();
		}
		
		return instance;
	}
	
	/*
	 * Copies the root asset directory into "stash_root" 
	 * 
	 * It ensures that the previous content can be restored if
	 * replacing the assets fails, while the root keeps the files that are not fetched again.
	 */
	public void stashRootDirectory(){
		File currentRoot = this.getRoot();
		File stashedRoot = this.getStashedRoot();
		
		try {
			copy(currentRoot, stashedRoot);
		}
		catch (IOException e) {
			Log.e(this.getClass().getName() + "#" + "stashRootDirectory", "Error stashing root.", e);
		}
	}
	
	/*
	 * Deletes the stash_root directory once it is no longer needed. This method is a 
	 * convenience method so that the stash_root directory's location does not need to be
	 * known outside of this class.
	 */
	public void deleteStashRootDirectory(){
		File stashedRoot = this.getStashedRoot();
		delete(stashedRoot);
	}
	
	/*
	 * Re-instantiates the root directory of the whitelabel project from a stashed root
	 * directory, putting things back where they were before the stash.
	 */
	public void reinstantiateStashRootDirectory(){
		// An empty stash means nothing was stashed or it was already put back, so the root stays.
		if (this.getStashedRoot().list().length == 0) {
			return;
		}
		File currentRoot = this.getRoot();
		delete(currentRoot);

		// getRoot is called again because getDir recreates the root directory after the delete.
		// The stash is then renamed onto it.
		File newRoot = this.getRoot();
		File stashedRoot = this.getStashedRoot();
		
		stashedRoot.renameTo(newRoot);
	}
	
	/**
	 * Copies the stream to a path under the root in 1024-byte chunks and creates parent folders as
	 * needed. A path that resolves outside the root, for example through "../", is rejected and
	 * returns false.
	 */
	public boolean saveFile(String filePath, InputStream imageInputStream){
		boolean isSuccessfullySaved = false;
		File rootDirectory = this.getRoot();
		
		File imageFile = new File(rootDirectory, filePath);
		if (!isInsideDirectory(rootDirectory, imageFile)){
			Log.e(this.getClass().getName() + "#" + "saveFile", "Invalid file path: " + filePath);
			return isSuccessfullySaved;
		}
		imageFile.getParentFile().mkdirs();
		Log.i("File path", imageFile.getAbsolutePath());
		
		// Both streams are closed whether or not the copy succeeds.
		try (InputStream inputStream = imageInputStream; FileOutputStream outputStream = new FileOutputStream(imageFile)){
			imageFile.createNewFile();
			byte[] buf = new byte[1024];
			int len;
			while((len=imageInputStream.read(buf))>0){
			    outputStream.write(buf,0,len);
			}
			isSuccessfullySaved = true;
		}
		catch (Exception e){
			Log.e(this.getClass().getName() + "#" + "saveFile", "Error saving file: " + filePath, e);
		}
		
		return isSuccessfullySaved;
	}
	
	/**
	 * Build flags pick the source: the test asset manager, packaged assets with a density folder
	 * fallback, or files under the root. Any failure is logged and null is returned.
	 */
	public InputStream getFile(String filePath){
		InputStream inputStream = null;
		
		try {
			if (ApplicationSpecificConstants.unit_testing_flag){
				// Collapses a doubled ".png.png" to ".png", for test assets only.
				String nameWithPNGStripped = filePath.replace(".png.png", ".png");
				inputStream = this.getUnitTestAssetManager().open(nameWithPNGStripped);
			}
			else if (ApplicationSpecificConstants.ARSHADS_VERSION){
				String resolutionAgnosticPath = "power20_root/applications/" + ApplicationSpecificConstants.APPLICATION_NAME + "/" + filePath;
				int indexOfLastForwardSlash = resolutionAgnosticPath.lastIndexOf("/");
				// "img/a.png" becomes ".../NAME/img/<density>/a.png". If that asset cannot be
				// opened, the path without the density folder is tried.
				String resolutionSpecificPath = resolutionAgnosticPath.substring(0, indexOfLastForwardSlash) + "/" + ImageResolutionUtil.getInstance().getClosestDensity() + resolutionAgnosticPath.substring(indexOfLastForwardSlash);	 
				
				try {
					inputStream = ContextUtil.getApplicationContext().getAssets().open(resolutionSpecificPath);
				}
				catch (IOException e) {
					inputStream = ContextUtil.getApplicationContext().getAssets().open(resolutionAgnosticPath);
				}
			}
			else {
				File workoutSetFile = new File(this.getRoot(), filePath);
				if (!isInsideDirectory(this.getRoot(), workoutSetFile)){
					throw new IOException("Invalid file path: " + filePath);
				}
				inputStream = new FileInputStream(workoutSetFile);
			}
		}
		catch (Exception e) {
			Log.e(this.getClass().getName() + "#" + "getFile", "Error retrieving file.", e);
		}
		
		return inputStream;
	}

	private static void copy(File source, File target) throws IOException {
		if (source.isDirectory()) {
			target.mkdirs();
			for (String name : source.list()) {
				copy(new File(source, name), new File(target, name));
			}
		}
		else {
			Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	public File getRoot(){
		return ContextUtil.getApplicationContext().getDir("root", Context.MODE_PRIVATE);
	}
	
	/**
	 * Compares canonical paths with a trailing separator, so a sibling such as "root2" does not
	 * count as inside "root", and neither does the directory itself. An IOException counts as
	 * outside.
	 */
	private static boolean isInsideDirectory(File directory, File file){
		try {
			String directoryPath = directory.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(directoryPath + File.separator);
		}
		catch (IOException e) {
			return false;
		}
	}
	
	public File getStashedRoot(){
		return ContextUtil.getApplicationContext().getDir("stash_root", Context.MODE_PRIVATE);
	}

	/**
	 * Read only when unit_testing_flag is set.
	 */
	public AssetManager unitTestAssetManager;
	
	public AssetManager getUnitTestAssetManager() {
		return unitTestAssetManager;
	}

	public void setUnitTestAssetManager(AssetManager unitTestAssetManager) {
		this.unitTestAssetManager = unitTestAssetManager;
	}
}
