/*
 * Fetches best-of data from the server and stores it in BestOfDB. getNodesAndReturnCampaigns
 * drives the main path: checkForUpdate asks the last-updated endpoint for the dump's timestamp and
 * returns a dump URL only when that timestamp differs from the stored one or force is set; the
 * dump is then streamed, parsed into nodes, queued for stamp and thumbnail downloads, and inserted
 * while follow flags are carried over. The static lastCheck is written only by getRolloverTime but
 * gates both the rollover fetch and the unforced update check; resetLastCheck sets it to -1 so
 * both run again. Other static helpers register a user, load user votes and refresh node scores.
 */
package com.alnenor.droid.rest;

import android.os.Handler;
import android.os.Looper;

import com.alnenor.droid.R;
import com.alnenor.droid.adapter.AdapterUtils;
import com.alnenor.droid.adapter.ImageDownloader;
import com.alnenor.droid.app.BarzApp;
import com.alnenor.droid.data.BarzDataUtils;
import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.BarzJob;
import com.alnenor.droid.data.BarzNomination;
import com.alnenor.droid.data.BarzSettings;
import com.alnenor.droid.data.BarzUserVote;
import com.alnenor.droid.data.BestOfDB;
import com.alnenor.droid.data.BestOfData;
import com.alnenor.droid.data.BestOfUtils;
import com.alnenor.droid.data.DB;
import com.alnenor.droid.data.DataUtils;
import com.alnenor.droid.data.HandlerMessenger;
import com.alnenor.droid.json.NodeHandler;
import com.alnenor.droid.json.NominationHandler;
import com.alnenor.droid.json.RolloverTimeHandler;
import com.alnenor.droid.util.J;
import com.alnenor.droid.util.L;
import com.fasterxml.jackson.core.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBestOfData extends RestMethod implements BarzJob {

	/**
	 * Time in ms of the last successful rollover fetch. Zero means never, and -1 follows
	 * resetLastCheck; both fail the > 0 tests that gate refetching.
	 */
	private static long lastCheck = 0;
	private static long lastRolloverCheck = 0;
	
	/**
	 * One minute. If lastCheck is 30 000 ms old, an unforced checkForUpdate returns null without
	 * contacting the server.
	 */
	private static final long CHECK_INTERVAL = 60 * 1000;
	/**
	 * Five minutes. The rollover time is refetched only when lastCheck is older than this, or when
	 * no rollover time is stored yet (-1).
	 */
	private static final long ROLLOVER_CHECK_INTERVAL = 5 * 60 * 1000;
	
	
	private BestOfDataType mType;
	private HandlerMessenger mMessenger;
	
	
	/**
	 * hasListData separates the list-bearing kinds, CAMPAIGN through NOMINATION, from NONE and
	 * ALL.
	 */
	public static enum BestOfDataType {
		NONE(false),
		ALL(false),
		CAMPAIGN(true), 
		CONTEST(true),
		NOMINEE(true), 
		NOMINATION(true);
		
		private boolean mHasListData;
		private BestOfDataType(boolean hasListData) {
			mHasListData = hasListData;
		}
		public boolean hasListData() {
			return mHasListData;
		}
	}

	public GetBestOfData(BestOfDataType type) {
		mType = type;		
	}
	
	/**
	 * Parsed reply of the last-updated endpoint: whether a dump exists, where it lives (filesUrl
	 * followed by dataPath) and its timestamp.
	 */
	public static class BarzCacheResult {
		
		public boolean result;
		public String dataPath;
		public String filesUrl;
		
		public String message;
		public String dataTimestamp = "";
		
		private BarzCacheResult() {}
		
		/**
		 * Returns null only for empty input. Otherwise keys are read in order, and a JSONException
		 * stops parsing but still returns the object part-filled. For example, a missing
		 * data_timestamp keeps the "" default and leaves message null.
		 */
		public static BarzCacheResult fromJsonString(String jsonString) {
			BarzCacheResult result = null;
			
			if (DataUtils.isEmpty(jsonString)) {
				return result;
			}
			
			result = new BarzCacheResult();
			try {
				JSONObject root = new JSONObject(jsonString);
				result.result = root.getBoolean("result");
				result.filesUrl = root.getString("files_url");
				result.dataPath = root.getString("data_filepath");
				
				result.dataTimestamp = root.getString("data_timestamp");
				result.message = root.getString("message");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return result;
		}
		
	}
	
	
	/**
	 * Unchecked cast. The compiler does not tie the caller's T to the requested type, so a
	 * mismatch surfaces only when an element is used.
	 */
	public static <T extends BestOfData> List<T> getTypedList(BestOfDataType type) {
		return (List<T>) getDataList(type);
	}
	
	/**
	 * Posts the variable name to the rollover URL and stores the returned time through
	 * BestOfUtils. A failure is only printed and leaves lastCheck unchanged, so the next call
	 * tries again.
	 */
	public static void getRolloverTime() {
		
		if (BestOfUtils.getRolloverTime() != -1 && lastCheck > 0 &&
				System.currentTimeMillis() - lastCheck < ROLLOVER_CHECK_INTERVAL) {
			
			if (L.debug) {
				// Elapsed ms divided by the one-minute CHECK_INTERVAL gives minutes; 150 000 ms
				// prints 2.50.
				L.p("No need to refresh rollover. Last Refresh was %.2f mins ago", 
						(System.currentTimeMillis() - lastCheck) / (float) CHECK_INTERVAL);
			}
		}
		else {
			Map<String, String> params = J.newLinkedHashMap();
			params.put("name", "votingapi_rollover"); 
			
			try {
				// The handler's result is cast to Integer. A network error or a result of another
				// type ends in the catch below.
				Integer result = 
						(Integer) BestOfNetUtils.postAndGetHandledResult(false, RolloverTimeHandler.INSTANCE, 
								BestOfUtils.INSTANCE.getRolloverTimeUrl(), params);			
				
				if (L.debug) {
					L.p("Got rollover time: " + result);
				}
							
				BestOfUtils.setRolloverTime(result);
				
				lastCheck = System.currentTimeMillis();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
	/**
	 * Builds the registration JSON by hand, with email used as both name and mail and each value
	 * escaped by JSONObject.quote. Returns null if the post throws.
	 */
	public static BestOfNetUtils.NetResult registerUserAndLogin(String email, String password) {
		BestOfNetUtils.NetResult result = null;
		
		String regPost = "{\"account\":{\"name\":" + JSONObject.quote(email) + ",\"pass\":" + JSONObject.quote(password) + ",\"mail\":" + JSONObject.quote(email) + ", \"from_mobile\":\"1\", \"I_agree\":\"1\"}}";
		try {
			result = BestOfNetUtils.postToUrlWithCookie(true, false, BestOfUtils.getRegisterUserUrl(), regPost, null);
		} 
		
		catch (Exception e) {
			e.printStackTrace();
		}	
		return result;
	}
	
	
	/** Stores the logged-in user's votes from the server as the local vote markers; a failed call changes nothing. */
	public static void getUserVotes() {
		// Posts the stored user id with the session cookie. Any status above 299 is logged and the
		// method returns before parsing.
		try {
			BestOfNetUtils.NetResult result = BestOfNetUtils.postToUrlWithCookie(false, true, BestOfUtils.getUserVotesUrl(),
					"{\"uid\":" + BestOfUtils.getUserId() + "}", null);
			if (result.responseCode > 299) {
				L.p("User votes refused: " + result.isToString());
				return;
			}
			// Each item needs entity_id and timestamp, while a missing tag gives 0. One bad item
			// throws before insertUserVotes, so that batch stores no votes.
			JSONArray reply = new JSONArray(result.isToString());
			List<BarzUserVote> votes = J.newArrayList();
			for (int i = 0; i < reply.length(); i++) {
				JSONObject item = reply.getJSONObject(i);
				BarzUserVote vote = new BarzUserVote();
				vote.entityId = item.getInt("entity_id");
				vote.categoryId = item.optInt("tag");
				vote.timeStamp = item.getLong("timestamp");
				votes.add(vote);
			}
			BestOfDB.INSTANCE.insertUserVotes(votes);
		} catch (Exception e) {
			L.p("User votes failed: " + e);
		}
	}
	
	private static String checkForUpdate(boolean force) {
		return checkForUpdate(force, null);
	}
	

	
	/**
	 * Returns the dump URL to download, or null when throttled, when the reply is empty, or when
	 * an unforced call finds the dump timestamp equal to the stored one. A non-empty pipedIds
	 * narrows the request to those node ids.
	 */
	private static String checkForUpdate(boolean force, String pipedIds) {
		
		if (!force && lastCheck > 0) {
			long now = System.currentTimeMillis();
			if (now - lastCheck < CHECK_INTERVAL) {
				return null;
			}
		}
		
		String url;
		String updatePath = null;
		
		String postStr = "{\"view_name\":\"nodes\"}"; //default if no nodeIds
		
		if (!DataUtils.isEmpty(pipedIds)) {
			postStr = "{\"nids\":\"" + pipedIds + "\"}";			
		}
		
		url = BestOfUtils.getLastUpdatedUrl();		
		
		String res = BestOfNetUtils.postAndGetIsFromUrl(false, url, postStr).isToString();			
							
		if (L.debug) {
			L.p("Got raw Drupal Dump Result: " + res);
		}
		
		BarzCacheResult result = BarzCacheResult.fromJsonString(res);
		
		if (result == null) {
			if (L.debug) {
				L.p("Couldn't get Drupal Dump result. Fetching data...");
			}			
		}
		else {	
			String current = result.dataTimestamp;
			String lastRecorded = BestOfUtils.getLastGeneratedDate();
			
			// Stored before the comparison, so the next call compares against this dump's
			// timestamp; a failed download clears it again (getNodesAndReturnCampaigns).
			BestOfUtils.saveLastGeneratedDate(current);  //Save for next time
			
			if (DataUtils.notEmpty(result.dataTimestamp)){
							
				try {
					
					// data_timestamp is in seconds, so multiplying by 1000 gives ms: 1 000 becomes
					// 1 000 000. A non-numeric value is only logged.
					String date = DataUtils.formatDate(Long.parseLong(result.dataTimestamp) * 1000L);					
					BarzSettings.setLastDumpTime(BarzApp.INSTANCE, date);			
					
				} catch (NumberFormatException e) {			
					if (L.debug) {
						L.p("Server cache data_timestamp is empty.");
					}
				}							
			}			
			
			if (L.debug) {
				L.p("Current and Last Recorded: " + current + ", " + lastRecorded);
			}
						
			// With force set the comparison is skipped, so a forced call returns a URL whenever
			// the reply was non-empty. Two empty timestamps count as equal and report up to date.
			if (!force && current.equals(lastRecorded)) {
				BestOfUtils.INSTANCE.setUptodataStatus(R.string.status_up_to_date);
				
			} else {
				// Clearing these flags marks the local data stale. They are set again only after
				// getNodesAndReturnCampaigns inserts a non-empty dump.
				BestOfUtils.setDownloadedNominations(false);
				BestOfUtils.setDownloadedNominees(false);
				BestOfUtils.setDownloadedContests(false);
				
				///This is to trigger a download if dataTimestamp has changed.
				updatePath = result.filesUrl + result.dataPath;					
			}
		}
		
		return updatePath;
	}
	
	
	
	/**
	 * Parses the reply as fresh nodes and writes their score data to BestOfDB. Returns an empty
	 * list when there is no stream or parsing fails.
	 */
	public static List<BarzDrupalNode> getFreshNodes(String pipedNodeIds) {
		List<BarzDrupalNode> result = J.newArrayList();
		
		String postStr = "{\"nids\":\"" + pipedNodeIds + "\"}";	
		
		String url = BestOfUtils.getLastUpdatedUrl();
		
		BestOfNetUtils.NetResult res = BestOfNetUtils.postAndGetIsFromUrl(false, url, postStr);			
		
		if (res != null && res.is != null) {			
			try {						
				List<BarzDrupalNode> nodes = NodeHandler.getFreshNodes(res.is);		
				
				if (L.debug) {
					L.p("GOt fresh nodes: " + nodes.size());
				}					
				
				BestOfDB.INSTANCE.updateScoreData(nodes);
				
				result.addAll(nodes);
			}
			
			catch (Exception e) {
				L.p("Error parsing Nodes: " + e.getMessage() + ". " + e.getCause());
				e.printStackTrace();
			}				
		}
		
		// Closes the stream whatever happened. The empty catch also absorbs the case where res or
		// its stream is null.
		try { res.is.close(); } catch (Throwable e) {} //ignore
		
		return result;
	}
	
	
	//This will download all nodes, so no need to call getNominations, getNominees, getContests separately
	public static void getNodesAndReturnCampaigns(boolean force) {
		// A null or empty URL means there is nothing to fetch, and the status is left untouched.
		String updateUrl = checkForUpdate(force);
		
		if (DataUtils.notEmpty(updateUrl)) {
			L.p("Getting data from: " + updateUrl);
			
			try {	
				BestOfUtils.INSTANCE.setUptodataStatus(R.string.status_downloading);					
				
				long start = System.currentTimeMillis();
				InputStream is = isFromUrlWithCaching(updateUrl);
				long end = System.currentTimeMillis();
				L.p("(BOF) Connected to server and got response in: " + (end - start)+ " ms.");
				
				start = System.currentTimeMillis();
				BestOfUtils.INSTANCE.setUptodataStatus(R.string.status_processing_data);
				List<BarzDrupalNode> nodes = (NodeHandler.fromStream(is));
				end = System.currentTimeMillis();
				L.p("(BOF) Parsed in: " + (end - start)+ " ms.");
				
				L.p("Starting stamp image download...");					
				backgroundStampDownload(nodes);
				
				L.p("Starting background thumbnail download...");					
				backgroundThumbnailDownload(nodes);
				
				start = System.currentTimeMillis();
				// Following nodes are read before insertNodes so that their follow state can be
				// restored and their old last-updated dates compared afterwards.
				List<BarzDrupalNode> oldFollowingNodes = BestOfDB.INSTANCE.getFollowingNodes();
				BestOfDB.INSTANCE.insertNodes(nodes);
				
				// The order matters: the follow marks are restored first, and then each old node
				// is compared with its newly inserted row.
				setFollowingNodes(oldFollowingNodes);
				setFollowContentUpdated(oldFollowingNodes);
				
				/////////////////////////////////////////////////////////
				//Start can-follow section
				/////////////////////////////////////////////////////////
				setCanFollowNodes();
				//end of can-follow section
				/////////////////////////////////////////////////////////
				
				end = System.currentTimeMillis();
				
				
				L.p("(BOF) Inserted nodes in: " + (end - start)+ " ms.");
				
				//go get the rollover time
				getRolloverTime();
				
				// An empty dump leaves the flags that checkForUpdate cleared still unset and keeps
				// the old success time.
				if (nodes.size() > 0) {
					BestOfUtils.setDownloadedContests(true);
					BestOfUtils.setDownloadedNominations(true);
					BestOfUtils.setDownloadedNominees(true);
					
					BarzSettings.setLastDumpSuccessTime(BarzApp.INSTANCE, DataUtils.formatDate(Calendar.getInstance().getTimeInMillis()));
				}				
			}
			 
			catch (Exception e) {
				e.printStackTrace();
				// Clearing the stored timestamp makes the next unforced check see any non-empty
				// dump timestamp as new and download again.
				BestOfUtils.saveLastGeneratedDate("");
				BestOfUtils.INSTANCE.setUptodataStatus(R.string.status_server_error);
			}		
		}
	}
	////////////////////////////////////////////////////////////////////////// 
	//Method that sets the (To be followed) nodes as "Canbefollowed"  in db.
	////////////////////////////////////////////////////////////////////////// 
	
	private static void setCanFollowNodes(){
		// Resource entries are split by form: numeric strings are node ids and others are node
		// types, so "42" is an id and "contest" a type. Both lists go to a single
		// markNodesCanBeFollowed call.
		String nodesToFollow[] = 
			BarzApp.INSTANCE.getApplicationContext().
					getResources().getStringArray(R.array.nodes_to_follow);
		if (nodesToFollow != null){
			ArrayList<String> nodetypesToFollow = new ArrayList<String>();
			ArrayList<String> nodeidsToFollow = new ArrayList<String>();						
			try{
				for (String str : nodesToFollow)
				{
					if (BarzDataUtils.isNumeric(str))
						nodeidsToFollow.add(str);
					else
						nodetypesToFollow.add(str);
				}				
				BestOfDB.INSTANCE.markNodesCanBeFollowed(nodetypesToFollow, nodeidsToFollow);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	////////////////////////////////////////////////////////////////////////// 
	//Method that restores the old following node states
	////////////////////////////////////////////////////////////////////////// 
	
	public static void setFollowingNodes(List<BarzDrupalNode> followingNodes){
		// Sets following back to true for each given node. An empty list does nothing.
		for (BarzDrupalNode n : followingNodes){
			BestOfDB.INSTANCE.changeFollowing(n,true);
		}
	}
	
	////////////////////////////////////////////////////////////////////////// 
	//Method that compares previous "following" nodes and to-be-followe nodes
	//and sets content updated flag based on updated timestamp
	////////////////////////////////////////////////////////////////////////// 
	
	private static void setFollowContentUpdated(List<BarzDrupalNode> oldFollowingNodes){
		//////////////////
		//Comparing here.
		//////////////////
		for (BarzDrupalNode n : oldFollowingNodes){
			long nodeId = n.getNid();
			int contentUpdated = n.getContentUpdated();
			// Nodes missing after the insert are skipped. The flag is set when it was already 1 or
			// the new date is later (old 100, new 150), and it is never cleared here.
			BarzDrupalNode newnode = BestOfDB.INSTANCE.getNode(nodeId);
			if (newnode == null) continue;
			long newLastUpdated = newnode.getLastUpdatedDate();
			long oldLastUpdated = n.getLastUpdatedDate();
			
			//if already the event updated flag is true or if the dump data
			// for the node shows that it is updated, then set the flag true
			if (contentUpdated == 1 || newLastUpdated > oldLastUpdated)
				BestOfDB.INSTANCE.updateContentUpdated(nodeId, true);
		}
	}


	/**
	 * Downloads and stores nominations on their own, outside the dump path, then marks them
	 * downloaded. Parse and IO errors propagate to the caller.
	 */
	private static void getNominations() throws JsonParseException, IOException {
		InputStream is = isFromUrlWithCaching(BestOfUtils.getNominationsUrl());
		
		List<BarzNomination> list = NominationHandler.fromStream(is);			
		
		BestOfDB.INSTANCE.insertNominations(list);
		
		BestOfUtils.setDownloadedNominations(true);
	}
	
	/**
	 * Builds a new list and logs its size. The only branch adds no elements, so the list is empty
	 * for every type.
	 */
	private static List<? extends BestOfData> getDataList(BestOfDataType type) {
				
		List<BestOfData> list = J.newArrayList();
		
		boolean savedData = false;
	
		InputStream is = null;
		
		try {	
			switch (type) {
			default:
				if (savedData) {
					is.close();
				}
				
				L.p("Size of " + type + ": " + list.size());
				break;
			}
		} 
		
		catch (JsonParseException e) {
			e.printStackTrace();
		}
		
		catch (IOException e) {
			e.printStackTrace();
		}
		
		return list;
	}	
	

	/**
	 * For each node, queues its stamp and missing-stamp images when present and non-empty, all
	 * through one downloader bound to the main looper. The shared builder is overwritten before
	 * each use, so its initial "blank" is never sent.
	 */
	private static void backgroundStampDownload(List<BarzDrupalNode> allNodes) {
		
		Handler handler = new Handler(Looper.getMainLooper());
		ImageDownloader downloader = new ImageDownloader(handler, "DumpStampImageDownloader");
		
		StringBuilder imgUrl = new StringBuilder("blank");

		for (BarzDrupalNode node : allNodes) { 

			if (node.getStampImage() != null){
				L.p("STAMP found, stampImage is "+node.getStampImage());
				imgUrl.replace(0, imgUrl.length(),node.getStampImage());
				if (imgUrl.length() > 0) {				
					AdapterUtils
					.getBitmap(downloader, null,
							   BestOfUtils.getThumbnailImgUrl(imgUrl
									      .toString()), node.getType(),
									      DB.StateType.DUMP,
			                              node.getId(), false, false);
				}

			}
			if (node.getMissingStampImage() != null){
				L.p("STAMP found, missingStampImage is "+node.getMissingStampImage());
				imgUrl.replace(0, imgUrl.length(),node.getMissingStampImage());
				if (imgUrl.length() > 0) {				
					AdapterUtils
					.getBitmap(downloader, null,
							   BestOfUtils.getThumbnailImgUrl(imgUrl
									      .toString()), node.getType(),
									      DB.StateType.DUMP,
			                              node.getId(), false, false);
				}
			}
		}
	}
	/**
	 * Nodes without an image still use up one of the 50 slots, so fewer than 50 thumbnails may be
	 * queued.
	 */
	private static void backgroundThumbnailDownload(List<BarzDrupalNode> allNodes) {
		
		Handler handler = new Handler(Looper.getMainLooper());
		ImageDownloader downloader = new ImageDownloader(handler, "DumpThumbnailDownloader");
		
		StringBuilder imgUrl = new StringBuilder("blank");
		// only the first 50 nodes get their thumbnails fetched
		int downloadsLeft = 50;
		
		for (BarzDrupalNode node : allNodes) { 
			// Post-decrement lets the values 50 down to 1 pass; the 51st iteration reads 0 and
			// stops.
			if (downloadsLeft-- == 0)
				break;
			imgUrl.replace(0, imgUrl.length(),node.getImage() == null ? "" : node.getImage());

			if (imgUrl.length() > 0) {				
				AdapterUtils
				.getBitmap(downloader, null,
						   BestOfUtils.getThumbnailImgUrl(imgUrl
								                          .toString()), 
								                          node.getType(),
								                          DB.StateType.DUMP,
								                          node.getId(), false, false);
			}
		}
	}

	@Override
	public void run() {}

	@Override
	public void setMessenger(HandlerMessenger messenger) {mMessenger = messenger;}
	
	@Override
	public void execute() {start();}
	
	/**
	 * -1 fails every lastCheck > 0 test, so the next update check and the next rollover fetch both
	 * go to the server.
	 */
	public static void resetLastCheck() {
		lastCheck = -1; //ensure it gets reset
	}
}
