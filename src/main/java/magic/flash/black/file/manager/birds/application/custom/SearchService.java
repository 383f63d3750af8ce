package magic.flash.black.file.manager.birds.application.custom;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;

/**
 * SearchService class.
 * 
 * This class takes care of the search in the background.
 * 
 * The search service will start the Search via SearchCore.
 * Broadcast events are yielded when the search starts and finishes.
 */
public class SearchService extends IntentService {
	
	private LocalBroadcastManager lbm;
	private SearchCore searcher;
	
	public SearchService() {
		super("SearchService");
	}
	
	/**
	 * A single SearchCore is built per service instance and reused for every queued intent.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		this.lbm = LocalBroadcastManager.getInstance(this.getApplicationContext());
		searcher = new SearchCore(this);
		searcher.setURI(SearchResultsProvider.CONTENT_URI);
	}

	/**
	 * IntentService runs each intent on one worker thread in turn, so searches never overlap.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		searcher.setQuery(intent.getStringExtra("org.openintents.extra.SEARCH_QUERY"));
		System.out.println("<<<checking "+"SearchService.onHandleIntent() "+intent.getStringExtra("org.openintents.extra.SEARCH_QUERY"));

				
		// Without an init path extra, the search starts at the filesystem root.
		File root = new File("/");
		
		String path = intent.getStringExtra("org.openintents.extra.SEARCH_INIT_PATH");
		
		if (path != null) {
			root = new File(path);
		}
		
		// Listeners are told the search started before old results are dropped. The search then
		// runs synchronously, so the finished broadcast follows it.
		lbm.sendBroadcast(new Intent("org.openintents.action.SEARCH_STARTED"));
		searcher.dropPreviousResults();
		searcher.setRoot(root);
		searcher.search(root);
		
		lbm.sendBroadcast(new Intent("org.openintens.action.SEARCH_FINISHED"));
		
		
	}
	

}
