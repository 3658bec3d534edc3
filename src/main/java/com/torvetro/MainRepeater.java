/*
 * Plays a chosen audio file while looping the section between a begin time and an end time, and
 * shows the text file that sits beside it. The player, the repeat state and the position handler
 * are shared through RepeaterManager, and mRepeatState.mIsPrepared decides whether the screen is
 * rebuilt from that state or the file picker opens. Each button goes through onClickListenerImp to
 * a method that changes mRepeatState, then calls setRepeatTime to redraw the time label and the
 * marked span on the seek bar. Opening a file goes through FileExtracter, which calls back
 * onFileSelected; that method stops, loads, reads the text and plays, in that order.
 */
package com.torvetro;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.admob.android.ads.AdManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class MainRepeater extends Activity {
	private static final String TAG = "MainRepeater";
	/**
	 * Step in milliseconds used by the four move buttons; for example, a begin time of 2500 moves
	 * left to 1500.
	 */
	private static final int RegulatingInterval = 1000; // 1000 ms
	
	/**
	 * Ids passed to showDialog and resolved in onCreateDialog below; they only need to differ from
	 * each other.
	 */
	private static final int DIALOG_HELP=0;
    private static final int DIALOG_ABOUT=1;
    
    MediaPlayer mMediaPlayer;
    /**
     * Both are assigned in initState from RepeaterManager rather than created here, so they are
     * null until onCreate has run.
     */
    RepeaterManager.RepeatState mRepeatState;
    
    MySeekBar mSeekbar;
    
    /**
     * Any message that reaches this handler refreshes the bar and checks the loop end, but only
     * while audio is playing; it is created with the activity, so it runs on that thread and may
     * touch views.
     */
    private Handler mhandler =new Handler(){
    	@Override
    	public void handleMessage(Message msg){

    		//update the Progress bar..
    		if(mMediaPlayer.isPlaying()){
	    		int position = mMediaPlayer.getCurrentPosition();
	    		int duration = mMediaPlayer.getDuration();
	    		int sMax = mSeekbar.getMax();
	    		
	    		// Multiplying before dividing keeps integer precision: position 30000 ms of a
	    		// 120000 ms file with max 100 gives 30000*100/120000 = 25.
	    		mSeekbar.setProgress(position * sMax/ duration);
	    		mSeekbar.invalidate();
	    				    		
    			Log.i(TAG, "thead handle..");
    			
    			//jump when repeat the music.
    			if(position > mRepeatState.mEndTime){
    				// Passing the end time sends playback back to the begin time, which makes the
    				// loop. The check only runs when a message arrives, so how far playback
    				// overshoots depends on how often messages come.
    				onJumpBeginPoint();
    			}
    			
    		}
    	}
    };
    
    //add the seekbar listener.
    SeekBar.OnSeekBarChangeListener mSeekbarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		
    	// Latest progress value, and whether audio was playing when the drag began; both are
    	// carried from the start of a touch to its end.
    	private int mprogress = 0;
    	private boolean mIsplaying = false;
    	
		// Only stores the value, so seeking happens once when the finger lifts, not on every step
		// of the drag.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			//no update at the real-time. 
			mprogress = progress;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
			//store the current state..
			mIsplaying = mMediaPlayer.isPlaying();
			
			// Pausing during the drag also stops the handler from moving the thumb under the
			// finger, because it acts only while playing.
			if(mIsplaying){
				mMediaPlayer.pause();
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
			int duration = mMediaPlayer.getDuration();
			
			// Treats progress as a percentage: 40 on a 120000 ms file seeks to 48000 ms.
			mMediaPlayer.seekTo(mprogress*duration/100);
			
			if(mIsplaying){
				// Resumes through onPlayButton, which reloads the file first if it is not
				// prepared.
				onPlayButton();
			}
			
			Log.i(TAG, "change the pregress to play... ");
		}
	};
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        //test device ad
        AdManager.setTestDevices( new String[] {                 

        		"emulator",          // Android emulator                 

        	    "E83D20734F72FB3108F104ABC0FFC738",   // test phone

        	} );   
        
        
        View.OnClickListener buttonListener = new View.OnClickListener(){
			
        	@Override
        	public void onClick(View v) {
        		
        		onClickListenerImp(v);
        	}
        };
        
        //long click Listener 
        View.OnLongClickListener buttonLongClickListener = new View.OnLongClickListener(){
        
        	@Override
        	public boolean onLongClick(View v) {
        					
        		onLongClickListenerImp(v);			
				// Returning false leaves the long press unconsumed, so Android also delivers the
				// normal click afterwards.
				return false;
        	}
        };
        
        //find the button 
        int [] button_ids = {R.id.play, R.id.pause, R.id.stop,
        		 R.id.setBP, R.id.setEP, R.id.jumpBP, R.id.open,
        		 R.id.BPMoveLeft, R.id.BPMoveRight, 
        		 R.id.EPMoveLeft, R.id.EPMoveRight
        		 }; 
        
        // Every listed button gets both the click and the long-click listener.
        for(int i=0; i<button_ids.length; i++){
        	findViewById(button_ids[i]).setOnClickListener(buttonListener);
        	     
        	findViewById(button_ids[i]).setOnLongClickListener(buttonLongClickListener);
        	
        }
        mSeekbar = (MySeekBar) findViewById(R.id.SeekBar01);
        mSeekbar.setOnSeekBarChangeListener(mSeekbarChangeListener);
        // Resets the marked span to 0..100 and the progress to 0 before initState may restore
        // saved points.
        mSeekbar.initialize();
        
        //initial state of this activity.
        initState();
    }
    
    void initState(){
    	
    	mMediaPlayer = RepeaterManager.getInstance().getMediaPlayer();
    	
    	mRepeatState = RepeaterManager.getInstance().getRepeatState();
    	
    	RepeaterManager.getInstance().setPositionHandle(mhandler);
    	
    	// A prepared shared state is redrawn without reloading the audio; otherwise the file
    	// picker opens at once.
    	if(mRepeatState.mIsPrepared == true){
    		
    		openTheTextFile(mRepeatState.mVoiceFileName);
    		
    		int position = mMediaPlayer.getCurrentPosition();
    		int duration = mMediaPlayer.getDuration();
    		int sMax = mSeekbar.getMax();
    		
    		mSeekbar.setProgress(position * sMax/ duration);
    		
    		setRepeatTime(mRepeatState.mBeginTime, true);
    		setRepeatTime(mRepeatState.mEndTime, false);
    	}
    	else{ //read from the SD card!
    		this.onOpenFile();
    	}
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	
    	// Restarts playback only when the shared state is prepared and marked to resume.
    	if(mRepeatState.mIsPrepared && mRepeatState.mIsResumePlay){
    		mMediaPlayer.start();
    	}
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	
    	Log.i(TAG, "onDestroy invoked...");
    	
    }
    
    void onClickListenerImp(View v)
    {
    	
    	switch(v.getId()){
		case R.id.play:
			onPlayButton();
			Log.i(TAG, "play button click...");
			break;
		case R.id.pause:
			Log.i(TAG, "pause button click...");
			onPauseButton();
			break;
		case R.id.stop:
			Log.i(TAG, "stop button click...");
			onStopButton();
			break;
		case R.id.jumpBP:
			Log.i(TAG, "jumpBP button click...");
			onJumpBeginPoint();
			break;
		case R.id.setBP:
			Log.i(TAG, "setBP button click...");
			onSetBeginPoint();
			break;
		case R.id.setEP:
			Log.i(TAG, "setEP button click...");
			onSetEndPoint();
			break;
		case R.id.open:
			Log.i(TAG, "open button click...");
			onOpenFile();
			break;
		case R.id.BPMoveLeft:
			onBPMoveLeft();
			break;
		case R.id.BPMoveRight:
			onBPMoveRight();
			break;
		case R.id.EPMoveLeft:
			onEPMoveLeft();
			break;
		case R.id.EPMoveRight:
			onEPMoveRight();
			break;
    	}
    }
    
    void onLongClickListenerImp(View v){
    	
    	//record the time of the click event.
    	long now = SystemClock.elapsedRealtime();
    	
    	Log.i(TAG, String.format("time :%d ", now));
    	
    	switch(v.getId())
    	{
    	default:
    		break;
    	}
    	
    }
    
    //<<<<<<<<< set the new repeater  >>>>>>>>>>>
    //load the Audio file, prepare for playing , 
    int loadAudioFile(String fileName){
       	
        // The path is read from mRepeatState.mVoiceFileName, so callers set that field first.
        // setDataSource needs an idle player, which is why onFileSelected runs onStopButton (stop
        // and reset) beforehand.
        try {
            mMediaPlayer.setDataSource(mRepeatState.mVoiceFileName);
            mMediaPlayer.prepare();
            
            // A newly loaded file loops over its whole length until the points are moved.
            mRepeatState.mBeginTime = 0;
            mRepeatState.mEndTime = mMediaPlayer.getDuration(); 
            
            setRepeatTime(mRepeatState.mBeginTime, true);
    		setRepeatTime(mRepeatState.mEndTime, false);
    		
            // Set only after prepare succeeds. On any exception the state stays unprepared and 1
            // is returned.
            mRepeatState.mIsPrepared = true;
            
        } catch (Exception e) {
            Log.i(TAG, "error: " + e.getMessage(), e);
            // Returns 1 on any failure and 0 on success; callers here do not check the result.
            return 1;
        }
        return 0;
    }
    
    
    String getTimeDisplayString(int iTime)
    {
    	// For 125000 ms: min = 125/60 = 2 and sec = 125%60 = 5, shown as "2: 05".
    	int min = (iTime / 1000) /60;
    	int sec = iTime/1000;
    	sec = sec%60;
    	
    	String timeStr = String.format("%d: %02d", min, sec);
    	
    	return timeStr;
    }
    
    //set the Begin Point
    void setRepeatTime(int iTime, boolean isBeginPoint){
		
    	if(isBeginPoint){
    		
	    	TextView tv = (TextView) findViewById(R.id.BeginPointTime);
	    	tv.setText(getTimeDisplayString(mRepeatState.mBeginTime));
	    	
	    	int duration = mMediaPlayer.getDuration();
	    	
	    	// MySeekBar takes percentages: a begin time of 30000 in a 120000 ms file gives 25. A
	    	// value outside 0..100 is rejected, and the old mark stays.
	    	mSeekbar.setStartPoint((mRepeatState.mBeginTime * 100/duration));

	    	mSeekbar.invalidate();
    	}
    	//set the endPoint
    	else{
	    	TextView tv = (TextView) findViewById(R.id.EndPointTime);
	    	tv.setText(getTimeDisplayString(mRepeatState.mEndTime));
	    	
	    	int duration = mMediaPlayer.getDuration();
	    	
	    	mSeekbar.setEndPoint((mRepeatState.mEndTime * 100/duration));

	    	mSeekbar.invalidate();
    	}
    	
    }
    
    //modify the Begin Point , move left
    void onBPMoveLeft(){
    	Log.i(TAG, "begin point move left");
    	
    	if(mRepeatState.mIsPrepared){
    		
    		// Clamped at zero: 600 - 1000 = -400 becomes 0.
    		mRepeatState.mBeginTime -= RegulatingInterval;
    		
    		if(mRepeatState.mBeginTime < 0){
    			mRepeatState.mBeginTime = 0;
    		}
    		
    		this.setRepeatTime(mRepeatState.mBeginTime, true);
    	}
    }
    
    //modify the Begin Point , move right
    void onBPMoveRight(){
    	
    	Log.i(TAG, "begin point move right");
    	
    	if(mRepeatState.mIsPrepared){
    		mRepeatState.mBeginTime += RegulatingInterval;
    		
    		//cannot exceed the endPoint
    		if(mRepeatState.mBeginTime > mRepeatState.mEndTime){
    			// The begin point may equal the end point but not pass it.
    			mRepeatState.mBeginTime = mRepeatState.mEndTime;
    		}
    		
    		this.setRepeatTime(mRepeatState.mBeginTime, true);
    	}

    }
    
    //modify the End Point , move left
    void onEPMoveLeft(){
    	
    	Log.i(TAG, "end point move left");
    	
    	if(mRepeatState.mIsPrepared){
    		mRepeatState.mEndTime -= RegulatingInterval;
    		
    		//cannot below that beginpoint
    		if(mRepeatState.mEndTime < mRepeatState.mBeginTime){
    			// The end point may equal the begin point but not fall below it.
    			mRepeatState.mEndTime = mRepeatState.mBeginTime;
    		}

    		this.setRepeatTime(mRepeatState.mEndTime, false);
    	}
    }
    
    //modify the End Point , move right
    void onEPMoveRight(){
    	Log.i(TAG, "end point move right");
	
    	if(mRepeatState.mIsPrepared){
    		
    		mRepeatState.mEndTime += RegulatingInterval;
    		//end point limitation
    		int duration = mMediaPlayer.getDuration();
    		
    		//do not exceed the file's length
    		if(mRepeatState.mEndTime > duration){
    			// Capped at the file length: an end of 119500 in a 120000 ms file moves to 120000,
    			// not 120500.
    			mRepeatState.mEndTime = duration;
    		}
    		
    		this.setRepeatTime(mRepeatState.mEndTime, false);	
    	}
    	
    }
        
    //=========== when button click ================
    //set the begin point 
    void onSetBeginPoint(){
    	
    	if(mRepeatState.mIsPrepared){
    		// Takes the current playback position directly as the new begin point.
    		mRepeatState.mBeginTime = mMediaPlayer.getCurrentPosition();
    		
    		setRepeatTime(mRepeatState.mBeginTime, true);
    	}
    }
    
    //set the end point 
    void onSetEndPoint(){
    	
    	if(mRepeatState.mIsPrepared){
    		mRepeatState.mEndTime = mMediaPlayer.getCurrentPosition();
    		
    		setRepeatTime(mRepeatState.mEndTime, false);
    		
    		Log.i(TAG, String.format("set endpint: %d", mRepeatState.mEndTime) );
    	}
    }
    
    /**
     * Jump to the Begin Point, means set the current Repeat time to the BeginPoint 
     * 
     * */
    void onJumpBeginPoint(){
    	
    	if(mRepeatState.mIsPrepared){
    		mMediaPlayer.seekTo(mRepeatState.mBeginTime);
    		
    		int duration = mMediaPlayer.getDuration();
    		
    		// Uses the same percentage scale as the loop marks, so the thumb lands on the begin
    		// mark.
    		mSeekbar.setProgress((mRepeatState.mBeginTime*100/duration));
    		
    		mSeekbar.invalidate();
    		
    	}
    	
    }
    void onPauseButton(){
    	mMediaPlayer.pause();
    }
    
    void onPlayButton() {
        try {
        	
        	// Loads on demand after a stop or before the first load. Because loading resets the
        	// points, play after stop restarts with the loop covering the whole file.
        	if(!mRepeatState.mIsPrepared){
        		loadAudioFile(mRepeatState.mVoiceFileName);
        	}

            mMediaPlayer.start();
            Log.i(TAG, "audio playing");
        } catch (Exception e) {
        }
    }

    void openTheTextFile(String voiceName){
    	Log.i(TAG, "open the file on the sd card ");
        
        // Every ".mp3" in the path is replaced, for example "lesson.mp3" becomes "lesson.txt".
        String txtfileName = voiceName.replace(".mp3", ".txt"); 

        String txtInFile = ReadFileContent(txtfileName);

        TextView etext = (TextView)findViewById(R.id.textShower);
        
        // An empty result covers a missing, unreadable or empty text file; the prompt is then
        // formatted with the expected text path.
        if(txtInFile.length() > 0){
        	
        	etext.setText(txtInFile);
        }
        else{
        	String strInform = getString(R.string.save_txt_promption);
        	strInform = String.format(strInform, txtfileName);
            etext.setText(strInform);
        }
    }
    
    void onStopButton(){
    	mMediaPlayer.stop();
    	// Reset puts the player back in the idle state so that a new data source can be set.
    	// Clearing mIsPrepared makes the next play reload the file.
    	mMediaPlayer.reset();
    	
        mSeekbar.initialize();
		mSeekbar.invalidate();
		
		mRepeatState.mIsPrepared = false;
    }
    
    void onOpenFile(){

        String strPath = "" + Environment.getExternalStorageDirectory(); 
        
        // A new extracter each time means the list of found files starts empty on every open. The
        // choice comes back through onFileSelected.
        FileExtracter fileExtracter = new FileExtracter(MainRepeater.this);
        fileExtracter.selectVoiceFile(strPath);
    }
    
    /**
     *  callback, when the voice file is selected, 
     * 
     * <p>
     * call such function to open a new file ~, when the file ok, just start to play it <br> 
     * <br>execute twice job, first, open the voice file, second, open the text file,
     * 
     * @param selectedFile selected file
     * */
    void onFileSelected(File selectedFile){
    	
        String fileName = selectedFile.getName();
        
        Log.i(TAG, String.format("The file : %s been selected!", fileName));
    	
    	mRepeatState.mVoiceFileName = selectedFile.getPath();
        
        Log.i(TAG, mRepeatState.mVoiceFileName);

        // Stopping comes first because loading needs a reset player. If the load succeeds,
        // onPlayButton then starts playback without loading again.
        this.onStopButton(); //stop the old playing..
        
    	//passedfile was selected

    	this.loadAudioFile(mRepeatState.mVoiceFileName);
    	
    	this.openTheTextFile(mRepeatState.mVoiceFileName);
    	
        //start to play new media.
        onPlayButton();  
    }
    
    //read the text file that belongs to the audio file
    private String ReadFileContent(String fileName){
    	
    	Log.i(TAG, "ReadFileContent");
    	
    	//read from the file.
        String txtInFile = "";
    	
        // Each line gets a "\n", so any file with at least one line gives a non-empty result. A
        // missing file raises FileNotFoundException, an IOException, so it returns "".
        try{
        	File file = new File(fileName);        	
        	FileInputStream instream = new FileInputStream(file);
        	
        	if(instream != null){
        		
        		InputStreamReader inputreader = new InputStreamReader(instream);
        		
        		BufferedReader buffreader = new BufferedReader(inputreader);
        		
        		String line;
        		//read all file
        		while((line = buffreader.readLine()) != null){
        			txtInFile += line;
        			txtInFile += "\n";
        		}
        	}
        	
            instream.close();
            
        } catch (IOException e){
        	
        	Log.i(TAG, "read file error!");
        	
        	return "";
        }
        
        Log.i(TAG, "ReadFileContent over");
        return txtInFile;
    }

    
    
    //////////////////////////////about menu /////////////////

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		// Builds the help or about dialog for showDialog; any other id gives null.
		switch(id){
		case DIALOG_HELP:
			dialog=new Dialog(this);
			dialog.setContentView(R.layout.help);
			dialog.setTitle(R.string.help_dialog_title);
			break;
		case DIALOG_ABOUT:
			dialog=new Dialog(this);
			dialog.setContentView(R.layout.about_dialog);
			dialog.setTitle(R.string.about_dialog_title);
			break;
		default:
			dialog=null;
			break;
		
		
		}
		
		return dialog;
	}
	
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        /*
    	*加载xml菜单文件
    	*/
        this.getMenuInflater().inflate(R.menu.option_menu,menu);
        return true;
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	switch(item.getItemId()){
    	case R.id.help:
        	Log.i(TAG, "help menu item ....");	
        	
           	showDialog(DIALOG_HELP);	

        	break;
    	case R.id.about:
	    	Log.i(TAG, "about menu item ....");
	    	
	       	showDialog(DIALOG_ABOUT);
	    	
    		break;
    	default:
    		break;
    	
    	}
        // Returns false for every item, including the ones handled above.
        return false;
    }

    
}
