/*
 * Looks up the list screen's optional controls from an Activity, works out which sort types suit a
 * given data list, and shows the sort and sport-filter dialogs and a banner ad. fromActivity looks
 * the views up once. setMixedSortingButtons then rebuilds mSortingTypes from the content types in
 * the data, and showSortingOptions offers that list, passing the chosen type to the listener set
 * through setOnSortingSelectedListener. setCanShowNewsSorting must come before
 * setMixedSortingButtons for the NEWS option to survive. setKeys stores the banner key and builds
 * the ad, and onDestroy empties the ad wrapper.
 */
package com.alnenor.droid.holder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alnenor.droid.R;
import com.alnenor.droid.app.BitmapManager;
import com.alnenor.droid.data.BarzDB;
import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.BarzSettings;
import com.alnenor.droid.data.BestOfDB;
import com.alnenor.droid.data.BestOfUtils;
import com.alnenor.droid.data.DB;
import com.alnenor.droid.data.Interfaces;
import com.alnenor.droid.rest.RestHelper;
import com.alnenor.droid.rest.RestStatic;
import com.alnenor.droid.service.TriggerService;
import com.alnenor.droid.ui.PieProgress;
import com.alnenor.droid.ui.RemoteImage;
import com.alnenor.droid.util.A;
import com.alnenor.droid.util.J;
import com.alnenor.droid.util.L;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.List;

/**
 * Holds views looked up once from an Activity. Several uses check these fields for null before
 * touching them, so a layout without a given control is tolerated there.
 */
public class DataListHolder {

   public AdView adView;
   public ViewGroup teamBottomBar;
   public ImageButton refresh;
   public ViewSwitcher switcher;
   public ImageButton gamesFilter;
   public ImageView follows;
   public ImageView passport;
   public Button doneFollows;
   public ImageButton addFollows;
   public ImageButton sorter;
   public Button tagSelector;
   public EditText search;
   public Button follow;
   public PieProgress downloadButton;
   public TextView textCount;
   public RelativeLayout triggered;
   public ImageView customIcon;
   public ViewGroup sortingButtons;
   public ViewGroup adWrapper;
   public Button postcardCamera;
   public ImageView appWideSearch;

   /**
    * Gets the type picked in the instance showSortingOptions dialog; while it is null, a pick does
    * nothing.
    */
   private ContestHolder.OnSortingSelectedListener listener;
   /**
    * Banner ad unit id from setKeys; when null, setupBannerAds falls back to the adwhirlkey string
    * resource.
    */
   private String mBannerKey;


    /**
     * Defaults to false, so setMixedSortingButtons drops NEWS unless setCanShowNewsSorting(true)
     * was called before it.
     */
    private boolean mCanShowNewsSorting = false;
    public void setOnSortingSelectedListener(ContestHolder.OnSortingSelectedListener listener)
    {
       this.listener = listener;
    }
   
   /**
    * The only way to build a holder, since the constructor is private.
    */
   public static DataListHolder fromActivity(Activity root)
   {
      return new DataListHolder(root); 
   }

   /**
    * mSortingTypes is already a list here even though it is declared further down, because field
    * initializers run before the constructor body.
    */
   private DataListHolder(Activity root)
   {
      // Fills the sort list with every type, so showSortingOptions works even if
      // setMixedSortingButtons never runs.
      initSortingButtons();
      follow = A.fromId(root, R.id.view_place_follow);
      search = A.fromId(root, R.id.events_search_terms);
      addFollows = A.fromId(root, R.id.wide_add_follow);
      doneFollows = A.fromId(root, R.id.wide_done);
      sorter = A.fromId(root, R.id.sorter);
      teamBottomBar = A.fromId(root, R.id.team_bottombar);
      gamesFilter = A.fromId(root, R.id.games_filter);
      refresh = A.fromId(root, R.id.refresh);
      switcher = A.fromId(root, R.id.listmapwrapper);
      tagSelector = A.fromId(root, R.id.tag_selector);
      downloadButton = A.fromId(root, R.id.download_button);
      textCount = A.fromId(root, R.id.txtCount);
      triggered = A.fromId(root, R.id.triggered);
      follows = A.fromId(root, R.id.icon_follow);
      customIcon = A.fromId(root, R.id.icon_custom);
      sortingButtons = A.fromId(root, R.id.sortingButtons);
      passport = A.fromId(root, R.id.passport);
      adWrapper = A.fromId(root, R.id.adwhirlwrapper);
      
      postcardCamera = A.fromId(root, R.id.postcard);
      // Without a framed photo or postcard feature the camera button is hidden with INVISIBLE, so
      // it keeps its space in the layout.
      boolean showCamera = BarzSettings.INSTANCE.hasFramedPhoto() || BarzSettings.INSTANCE.hasPostcard();
      if ((postcardCamera != null) && !showCamera)
         postcardCamera.setVisibility(View.INVISIBLE);

      appWideSearch = A.fromId(root, R.id.wide_search);
      
      // The compass icon follows a boolean resource and is hidden, keeping its space, when that
      // resource is false.
      if ((triggered != null) && !root.getResources().getBoolean(R.bool.show_compass_icon))
         triggered.setVisibility(View.INVISIBLE);

      // Shown only when the list setting also allows it. If showCamera is true but that setting is
      // off, the button keeps the layout's visibility. With a framed photo the background becomes
      // photo_icon, otherwise the layout's background stays.
      if (BarzSettings.INSTANCE.shouldShowCameraOnList() && showCamera && (postcardCamera != null))
      {
         postcardCamera.setVisibility(View.VISIBLE);
         if (BarzSettings.INSTANCE.hasFramedPhoto())
            postcardCamera.setBackgroundResource(R.drawable.photo_icon);
      }
      
   }
   
   /**
    * Sort types offered in the dialog, in display order. initSortingButtons rebuilds it and
    * setMixedSortingButtons narrows it, and the instance showSortingOptions passes this same list
    * object.
    */
   private List<BarzDB.SortType> mSortingTypes = J.newArrayList();

   public void setCanShowNewsSorting(boolean canShow)
   {
      mCanShowNewsSorting = canShow;
   }

   /**
    * A null type or button leaves the image unchanged, and so does any type without a case below.
    */
   public static void setIconFromSortType(Context context, ImageButton sorter, BarzDB.SortType type)
   {
      if ((type == null) || (sorter == null))
         return;

      switch(type) {
      case AZ:
         sorter.setImageBitmap(A.loadBitmapWithInvertedColors(context, R.drawable.alphabetical));
         break;
      case NEAREST:
         sorter.setImageBitmap(A.loadBitmapWithInvertedColors(context, R.drawable.signpost));
         break;
      case DATE:
         sorter.setImageBitmap(A.loadBitmapWithInvertedColors(context, R.drawable.date));
         break;
      case RANDOM:
         sorter.setImageBitmap(A.loadBitmapWithInvertedColors(context, R.drawable.random));
         break;
      case WINNER:
         sorter.setImageBitmap(A.loadBitmapWithInvertedColors(context, R.drawable.bofwinners));
         break;
      case MAP:
         sorter.setImageBitmap(A.loadBitmapWithInvertedColors(context, R.drawable.globe));
         break;
      case PASSPORT:
         sorter.setImageBitmap(A.loadBitmapWithInvertedColors(context, R.drawable.passport_sorter));
         break;
      case GAME:
         sorter.setImageBitmap(A.loadBitmapWithInvertedColors(context, R.drawable.game_sorter));
         break;
      case NEWS:
         sorter.setImageBitmap(A.loadBitmapWithInvertedColors(context, R.drawable.news_sorter));
         break;
      case TYPE:
         sorter.setImageBitmap(A.loadBitmapWithInvertedColors(context, R.drawable.type_sorter));
         break;
      case SUGGESTED:
         sorter.setImageBitmap(A.loadBitmapWithInvertedColors(context, R.drawable.suggested));
         break;
      case LINKS:
         sorter.setImageBitmap(A.loadBitmapWithInvertedColors(context, R.drawable.link_sorter));
         break;
      case POST:
         sorter.setImageBitmap(A.loadBitmapWithInvertedColors(context, R.drawable.authored_sorter));
         break;
      default:
         break;
      }

   }
   
   /**
    * Show the sorting options dialog.
    * @param context
    */
   public static void showSortingOptions(Context context, final List<BarzDB.SortType> sortTypes, final ContestHolder.OnSortingSelectedListener listener)
   {
      // Titles and icon ids are built as parallel lists, so row i of the dialog shows the title
      // and icon of sortTypes[i].
      List<String> items = J.newArrayList();
      final List<Integer> icons = J.newArrayList();
      for (BarzDB.SortType type : sortTypes)
      {
         items.add(type.getTitle(context));
         icons.add(type.getIconId());
      }

      ListAdapter adapter = new ArrayAdapterWithIcon(context, items, icons);

      new AlertDialog.Builder(context).setTitle(R.string.sort_dialog_title).setAdapter(adapter, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int item) {
              // The clicked row index maps straight back into sortTypes, which is read at click
              // time, so that list must not change while the dialog is open.
              BarzDB.SortType selected = sortTypes.get(item);
              if (listener != null)
                 listener.onSortingSelected(selected);
          }
      }).show();
   }
   
   /**
    * Offers the list as setMixedSortingButtons last narrowed it, or the full list from
    * construction if it never ran.
    */
   public void showSortingOptions(Context context) {
      showSortingOptions(context, mSortingTypes, listener);
   }   
   
   /**
    * Shows an all-sports row followed by one row per sport. For sports [A, B], row 0 reports null,
    * row 1 reports A and row 2 reports B.
    */
   public void showSportFilterOptions(Context context, final List<BarzDrupalNode> mTeamsSports, final ContestHolder.OnSportFilterListener listener)
   {
      List<String> items = J.newArrayList();
      List<Object> images = J.newArrayList();
      
      // Row 0 is the all-sports entry, so every later row sits one past its sport's index.
      items.add(context.getString(R.string.allsports));
      images.add(R.drawable.game_sorter);
      // The images list mixes kinds. Row 0 holds a drawable resource id, and later rows hold
      // whatever getImage returns. ArrayAdapterWithImage treats a non-empty String as a remote URL
      // and an Integer as a resource id.
      for (BarzDrupalNode sport : mTeamsSports)
      {
         items.add(sport.getTitle());
         images.add(sport.getImage());
      }

      ListAdapter adapter = new ArrayAdapterWithImage(context, items, images);

      new AlertDialog.Builder(context).setTitle(R.string.sort_dialog_title).setAdapter(adapter, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int item) {
             // Without a listener a click only closes the dialog. The else belongs to the inner
             // if, so null is sent only for row 0.
             if (listener != null)
                if (item == 0)  // All sports option
                   listener.onSportFilter(null);
                else
                   listener.onSportFilter(mTeamsSports.get(item - 1));
          }
      }).show();
      
   }

   /**
    * Dialog row adapter that puts the bitmap loaded for images[position] to the left of each
    * title. images needs an entry for every item.
    */
   private static class ArrayAdapterWithIcon extends ArrayAdapter<String> {
       private List<Integer> images;

       public ArrayAdapterWithIcon(Context context, List<String> items, List<Integer> images) {
           super(context, R.layout.item_dialog_list_white, items);
           this.images = images;
       }

       @Override
       public View getView(int position, View convertView, ViewGroup parent) {
           // The base ArrayAdapter inflates item_dialog_list_white and fills its text, so that
           // layout must hold a TextView with android.R.id.text1.
           View view = super.getView(position, convertView, parent);
           TextView textView = (TextView) view.findViewById(android.R.id.text1);
           Drawable image = new BitmapDrawable(getContext().getResources(), A.loadBitmapWithInvertedColors(getContext(), images.get(position)));
           textView.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
           // 12 dp is converted to pixels for the current screen and truncated to an int; at a
           // density of 2.0 that gives 24 px between icon and text.
           textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources()
                 .getDisplayMetrics()));
           return view;
       }
   }   

   /**
    * Dialog row adapter for the sport filter. Each row shows a title plus either a remote image or
    * a local drawable.
    */
   private static class ArrayAdapterWithImage extends ArrayAdapter<String> {
      private List<Object> images;
      private List<String> items;
      private Context context;

      public ArrayAdapterWithImage(Context context, List<String> items, List<Object> images) {
          // The text view id is passed to the base class, but getView below builds and fills each
          // row itself.
          super(context, R.layout.item_dialog_list_white_image, R.id.text, items);
          this.images = images;
          this.items = items;
          this.context = context;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         
         // Each row shows either a remote image (URL string) or a local drawable (resource id).
         LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         // A new row is inflated on every call; convertView is not used.
         View rowView = inflater.inflate(R.layout.item_dialog_list_white_image, parent, false);
         TextView textView = (TextView) rowView.findViewById(R.id.text);
         RemoteImage remote = (RemoteImage) rowView.findViewById(R.id.dialog_remote_image);
         ImageView img = (ImageView) rowView.findViewById(R.id.dialog_image);
         Object image = images.get(position);
         // A non-empty String is a remote image: its thumbnail URL is registered with
         // BitmapManager and downloaded through RestHelper. An Integer is a drawable resource id,
         // and a row with neither keeps an empty icon.
         if ((image instanceof String) && (((String) image).length() > 0))
         {
            // This implies we have a remote image
            String url = BestOfUtils.getThumbnailImgUrl((String) images.get(position));
            BitmapManager.INSTANCE.registerImageListener(remote);
            remote.setBitmapUrl(DB.StateType.DUMP, url);
            RestHelper.INSTANCE.downloadImage(context, url);
            // Only one of the two image views is visible in a row.
            remote.setVisibility(View.VISIBLE);
            img.setVisibility(View.GONE);
         }
         else if (image instanceof Integer)
         {
            Drawable iconImage = new BitmapDrawable(getContext().getResources(), A.loadBitmapWithInvertedColors(context, (Integer) image));
            img.setImageDrawable(iconImage);
            img.setVisibility(View.VISIBLE);
            remote.setVisibility(View.GONE);
         }
         // The title comes from the same position as the image, so items and images must stay the
         // same length.
         String title = items.get(position);
         textView.setText(title);
         return rowView;
      }
  }   

   /**
    * Set the appropriate sorting options and controls.  And return a boolean 
    * saying whether there is only one type of content in the list (games, locations, etc)
    * and therefore sorting shouldn't bother being visible.
    * @param mData
    * @return true if there's only one type of content
    */
   public boolean setMixedSortingButtons(List<? extends Interfaces.BarzPlace> mData)
   {
      // Passes showSuggested as false, so SUGGESTED is always removed on this path.
      return setMixedSortingButtons(mData, false);
   }
      
   /**
    * Present banner ads using the given banner key, or the default key from the
    * resources if none was given. Hides the ad wrapper when ads are turned off.
    */
   private void setupBannerAds(Activity root)
   {
      // Both the general ad setting and the banner setting must be on; otherwise the wrapper is
      // hidden.
      if (BarzSettings.INSTANCE.shouldShowAds() && BarzSettings.INSTANCE.shouldShowBannerAds())
      {
         String vendorKey = mBannerKey == null ? root.getString(R.string.adwhirlkey) : mBannerKey;
            
            L.p("Banner Key is: " + vendorKey);
            // A new AdView is created on each call and added to adWrapper, which must exist
            // whenever ads are on.
            adView = new AdView(root);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(vendorKey);

            adWrapper.addView(adView);

            adView.setAdListener(new AdListener() { 
               @Override
               public void onAdFailedToLoad(int errorCode)
               {
                  // Hide the ad wrapper when the ad fails to load.
                  L.p("Ad failed to show, hiding adWrapper. Error code: " + errorCode);
                  adWrapper.setVisibility(View.GONE);
              }
            });
            AdRequest.Builder builder = new AdRequest.Builder();
            // Location goes into the request only when the setting allows location-aware ads and a
            // last known location exists.
            if (BarzSettings.INSTANCE.supportsLocationAwareAds() && (TriggerService.getLastKnownLocation() != null))
               builder.setLocation(TriggerService.getLastKnownLocation());

            Bundle extras = new Bundle();
            // The coppa string resource picks the child-directed tag. "true" sends 1 and "false"
            // sends 0. Any other value sends no tag and leaves the extras bundle empty.
            if(adView.getResources().getString(R.string.admob_coppa_compliance).equals("true")) {
                extras.putInt("tag_for_child_directed_treatment", 1);
            }
            if(adView.getResources().getString(R.string.admob_coppa_compliance).equals("false")) {
                extras.putInt("tag_for_child_directed_treatment", 0);
            }
            AdMobExtras adextras = new AdMobExtras(extras);
            builder.addNetworkExtras(adextras);

            // The ad is loaded only after the listener is attached, so a failed load hides the
            // wrapper.
            adView.loadAd(builder.build());
       }

      else
      {
         L.p("Not showing ads.");
         // GONE, so the wrapper takes no space at all.
         adWrapper.setVisibility(View.GONE);
      }

   }
   
   
   public void onDestroy()
   {

      // Removing the views detaches any AdView added by setupBannerAds. Exceptions are printed and
      // not rethrown, so teardown goes on.
      try {
         if (adWrapper != null)
            adWrapper.removeAllViews();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

    /**
     * Scans the data once to learn which content types are present. It then rebuilds mSortingTypes
     * from the full list, removes the types that do not fit, and returns true when fewer than two
     * content kinds appear. data must not be null, because the loop iterates it directly.
     */
    public boolean setMixedSortingButtons(List<? extends Interfaces.BarzPlace> data, boolean showSuggested)
    {
       L.p("Setting sorting buttons for " + (data == null ? -1 : data.size()) + " locations");
       boolean hasLocations = false;
       boolean hasEvents = false;
       boolean hasDeals = false;
       boolean hasFeatures = false;
       boolean hasManifests = false;
       boolean hasNearest = false;
       boolean hasGames = false;
       boolean hasLoyaltyCards = false;
       boolean hasLinks = false;
       
       
       for (Interfaces.BarzPlace place : data)
       {
          RestStatic.BarzDataType type = place.getType();
          switch (type)
          {
             case LOCATION:
                hasLocations = true;
                // A location with related loyalty cards also counts as loyalty content. That keeps
                // PASSPORT and adds a second kind to the count below.
                if (BestOfDB.INSTANCE.getRelatedLoyaltyCardsById(place.getId()).size() > 0)
                   hasLoyaltyCards = true;
                break;
             case EVENT:
                hasEvents = true;
                break;
             case DEAL:
                hasDeals = true;
                break;
             case FEATURE:
                hasFeatures = true;
                break;
             case MANIFEST:
                hasManifests = true;
                break;
             case LOYALTYCARD:
                hasLoyaltyCards = true;
                break;
             case GAME:
                hasGames = true;
                break;
             case LINK:
                hasLinks = true;
                break;
             default:
                break;
          }
          
          // Any item with a location, whatever its type, keeps both NEAREST and MAP.
          if (place.hasLocation())
             hasNearest = true;
       }

       boolean hasMap = hasNearest;

       // Can we sort by date?
       boolean hasDate = hasDeals || hasEvents || hasGames;

       // If there's 'nothing but games' here, give us the ability to sort by game type.
       boolean gamesOnly = hasGames && !hasLocations && !hasEvents && !hasDeals && !hasFeatures && !hasManifests;

       // Starting again from the full list undoes removals from an earlier call, so the result
       // reflects only the current data.
       initSortingButtons();
        
       // Hack in a check for the news sort type.
       if (!mCanShowNewsSorting)
          mSortingTypes.remove(BarzDB.SortType.NEWS);

       if (!hasLinks)
          mSortingTypes.remove(BarzDB.SortType.LINKS);
              
       if (!hasLoyaltyCards)
          mSortingTypes.remove(BarzDB.SortType.PASSPORT);

       // gamesOnly does not look at loyalty cards or links, so a list holding only games and links
       // still keeps GAME.
       if (!gamesOnly)
          mSortingTypes.remove(BarzDB.SortType.GAME);
       
       // DATE stays only when deals, events or games are present.
       if (!hasDate)
          mSortingTypes.remove(BarzDB.SortType.DATE);
         
       if (!hasMap)
          mSortingTypes.remove(BarzDB.SortType.MAP);
         
       if (!hasNearest)
          mSortingTypes.remove(BarzDB.SortType.NEAREST);

       // hasNearest is not among these kinds, so location data alone adds nothing to the count.
       // Locations only gives 1 and hides TYPE. If one of those locations has loyalty cards the
       // count is 2 and TYPE stays. An empty list gives 0 and hides it.
       boolean[] defs = { hasGames, hasLocations, hasEvents, hasDeals, hasFeatures, hasManifests, hasLoyaltyCards, hasLinks };
       
       
       int num = 0;
       for (int x = 0; x < defs.length; x++)
          if (defs[x])
             num++;
       
       boolean onlyOne = false;
       if (num < 2)
          onlyOne = true;
       
       // Hide type sorting if there's only one type showing anyway.
       if (onlyOne)
          mSortingTypes.remove(BarzDB.SortType.TYPE);
       
       // SUGGESTED stays only when the caller asks for it.
       if (!showSuggested)
          mSortingTypes.remove(BarzDB.SortType.SUGGESTED);
       
       // The refresh button is visible only for lists that contain games.
       if (refresh != null)
          refresh.setVisibility(hasGames ? View.VISIBLE : View.GONE);
       if (appWideSearch != null)
       {
          // The search icon is placed left of refresh when games are present, and against the
          // parent's right edge when refresh is gone.
          RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) appWideSearch.getLayoutParams();
          // The rule of an earlier call is cleared first.
          layout.addRule(RelativeLayout.LEFT_OF, 0);
          layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
          if (hasGames)
          {

             layout.addRule(RelativeLayout.LEFT_OF, R.id.refresh);
          }
          else
             layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
       }


       return onlyOne;

    }
    
    /**
     * Stores the banner key and builds the banner; the interstitial key is only logged here.
     */
    public void setKeys(Activity root, String bannerKey, String interstitialKey)
    {
       if (L.debug)
          L.p("Setting ad keys to: " + root + " (BI: " + bannerKey + ", " + interstitialKey);
       // The banner key is stored before setupBannerAds, which reads it to choose the ad unit.
       mBannerKey = bannerKey;
       setupBannerAds(root);
      
    }
    
    /**
     * Called from the constructor and at the start of each setMixedSortingButtons call. WINNER is
     * never added, so the dialog built from this list never offers it.
     */
    private void initSortingButtons()
    {
       // Reset the list to every sort type, in display order.
       mSortingTypes.clear();
       mSortingTypes.add(BarzDB.SortType.SUGGESTED);
       mSortingTypes.add(BarzDB.SortType.AZ);
       mSortingTypes.add(BarzDB.SortType.TYPE);
       mSortingTypes.add(BarzDB.SortType.NEAREST);
       mSortingTypes.add(BarzDB.SortType.MAP);
       mSortingTypes.add(BarzDB.SortType.DATE);
       mSortingTypes.add(BarzDB.SortType.GAME);
       mSortingTypes.add(BarzDB.SortType.PASSPORT);
       mSortingTypes.add(BarzDB.SortType.LINKS);
       mSortingTypes.add(BarzDB.SortType.NEWS);
       mSortingTypes.add(BarzDB.SortType.POST);
       mSortingTypes.add(BarzDB.SortType.RANDOM);

      
    }

}
