package com.torvetro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects audio files under a folder and offers their names in a pick list; the chosen file is
 * handed to the activity's onFileSelected.
 */
public class FileExtracter {
    
	private static final String TAG = "MainRepeater";
	
    private static final String FTYPE = ".mp3";
    private static final int DIALOG_LOAD_FILE = 1000;

    MainRepeater mActivity = null;
    
    List<File> mAllVoiceFiles =null;
    
    public class FileItem{
		public String mfileDir;
		public String mfileName;
    }

    private String[] mFileList;
    private int mChosenIndex = -1;
    
    public FileExtracter(MainRepeater activity)
    {
    	mActivity = activity;
    	
    	// The list only grows, so calling extractFiles twice on one instance lists the same files
    	// twice; onOpenFile builds a new instance for each open.
    	mAllVoiceFiles = new ArrayList<File>();
    	
    }
    
    /**
     * choose a voice file from the sd card
     * 
     * <p> 
     * select a voice file to set (hint: the file name must contain '.mp3') <br>
     * the selected file can be get from <em> "mAllVoiceFiles" </em> 
     * <br> the index is from <em> mChosenIndex </em>
     * 
     * @return 0 : file selected successful <br> 
     *         1 : failed 
     */
    int selectVoiceFile(String strPath)
    {
    	boolean okReturn = true;
        if (loadFileList(strPath) != 0) {
        	okReturn = false;
     
        } else {
        	onCreateDialog(DIALOG_LOAD_FILE);
        }
        
        if(okReturn)
        	return 0;
        else
        	return 1;
    }
    

    /**
     * update the file list, add the voice files found in the folder and its sub folders
     * 
     * */
    public int extractFiles(String prefixFolder){
    	
    	File folder = new File(prefixFolder);
    	
    	Log.i(TAG, String.format("search in directory: %s", prefixFolder));
    	
    	// A missing path counts as success and adds nothing.
    	if(!folder.exists()) {
    		return 0;
    	}
    	
    	//filter
    	FilenameFilter filter = new FilenameFilter(){
    		
			@Override
			public boolean accept(File dir, String filename){
				File sel = new File(dir, filename);
				
				// The name only has to contain ".mp3" somewhere, so "a.mp3.bak" also passes;
				// directories pass so the walk can descend into them.
				return filename.contains(FTYPE) || sel.isDirectory();
			}    		
    	};
    	
    	Log.i(TAG, "file in this directory:");
    	//files in this folder.
    	File[] fileSet= folder.listFiles(filter);
    	
    	// listFiles gives null when the path cannot be listed. Recursive calls ignore this result,
    	// so such a subfolder is just skipped.
    	if(fileSet == null){
    		
    		Log.e(TAG, String.format("return turn null in File, the path is %s", folder.getPath()));
    		
    		return 1;
    	}
    	
    	
    	// All files of this folder are added before any subfolder is visited, so each folder's
    	// files come ahead of its subfolders' files.
    	for(int i=0; i<fileSet.length; i++){
    		
    		File f = fileSet[i];
    		
    		Log.i(TAG, f.getName());
    		//it is not Directory, so its name contains '.mp3'
    		if(!f.isDirectory())
    			mAllVoiceFiles.add(f);
    	}
    	
    	//recursion, if the curFile is a folder, we will enter into it. 
    	for(int i=0; i<fileSet.length; i++){
    		
    		File f = fileSet[i];
    		
    		if(f.isDirectory()){
    			
    			String path = f.getPath();
    			
    			extractFiles(path);
    		}
    	}
    	
    	
    	return 0;
    }
    
    private int loadFileList(String strPath) {
        try {
            new File(strPath);
                    	
        } catch(SecurityException e) {
        	Log.i(TAG, "unable to write on the sd card " + e.toString());
        }
        
        
        extractFiles(strPath);
        
        
        int total = mAllVoiceFiles.size();
        
        //get the item from mAllVoiceFiles;
        if(total !=0){
        	
        	// mFileList[i] is the name of mAllVoiceFiles.get(i); the click index in the dialog
        	// depends on this one-to-one order.
        	mFileList = new String[total];
        	
            for (int i = 0; i < total; i++) {
            	File curfile = mAllVoiceFiles.get(i);
            	
                mFileList[i] = curfile.getName();
            }
            
            return 0;
        }
        else{
        	//no voice file to repeat
        	
        	Toast.makeText(mActivity, 
        			R.string.save_mp3_promption, Toast.LENGTH_SHORT).show();
        	
        	// With no matching file a notice is shown and 1 returned, so selectVoiceFile opens no
        	// dialog.
        	return 1;
        }
    }
    
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
         
        mChosenIndex = -1;     
        
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dialog, int which) {
        		// which is a position in mFileList, and it indexes mAllVoiceFiles directly.
        		mChosenIndex = which;
        		
                mActivity.onFileSelected(mAllVoiceFiles.get(mChosenIndex));
        	}
        };
        
        switch(id) {

	        case DIALOG_LOAD_FILE:
	            builder.setTitle(R.string.select_mp3_dialog_title);
	            
	            if (mFileList == null) {
		            Log.i(TAG, "Showing file picker before loading the file list");
		            dialog = builder.create();
		            return dialog;
		        }
		        builder.setItems(mFileList, clickListener);
	            break;
	        default:
	        	dialog = null;
        }
        dialog = builder.show();
        return dialog;
    }    
}
