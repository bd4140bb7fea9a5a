/*
 * Models a call-screen theme and keeps a static registry of themes plus the current selection.
 * init reads the saved theme id through PrefLoader under "Theme", resolves it with getTheme and
 * rechecks each registered theme's stored gif. A constructor marks itself selected only when its
 * id equals selectedId, so that id must already be loaded. startDownload fetches the assets with
 * Ion into a storage folder named by the id, and only the gif result updates the flags and fires
 * events on the theme's MyEventObj.
 */
package solnovik.photocallerscreen.Data;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import solnovik.photocallerscreen.Utilities.FileUtility;
import solnovik.photocallerscreen.Utilities.PrefLoader;
import solnovik.photocallerscreen.events.Event;
import solnovik.photocallerscreen.events.EventHandler;
import solnovik.photocallerscreen.events.MyEventObj;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Theme {
    public boolean islock;
    public int id;
    public String name;
    public String bg;
    public String gif;
    public String profilePic;
    public String on;
    public String off;
    /**
     * Searched by getTheme and walked by init; neither constructor adds to it, so themes enter it
     * only through an explicit add.
     */
    public static List<Theme> themes = new ArrayList<Theme>();
    /**
     * Set by checkIfDownloaded, by the "downloaded" listener and by a successful gif download;
     * only checkIfDownloaded can set it back to false.
     */
    public boolean downloaded = false;
    /**
     * True from the start of startDownload until the gif request completes, whether it succeeds or
     * fails; the image requests never touch it.
     */
    public boolean downloading = false;
    public static int selectedId=-1;
    public static Theme selected;
    public Theme(){}

    /**
     * Linear scan returning the first theme with a matching id, or null when none matches or the
     * registry is empty.
     */
    public static Theme getTheme(int id){
        for(int i=0;i<themes.size();i++){
            if (themes.get(i).id==id)
                return themes.get(i);
        }
        return null;
    };
    public static void init(Context context){
        selectedId  = PrefLoader.LoadPref("Theme",context);
        // Stays null if no registered theme has the saved id.
        selected  = getTheme(selectedId);
        for (int i=0;i<themes.size();i++)
            themes.get(i).checkIfDownloaded(context);

    }

    /**
     * Field initialisers run before a constructor body, so the listener registration in both
     * constructors always has an object to attach to.
     */
    public MyEventObj event = new MyEventObj();
    public Theme(int id, String name, boolean islock, Context context, String folder){
        this.id = id;
        // Takes effect only if selectedId already holds the saved id; otherwise init sets selected
        // later through getTheme.
        if (id==selectedId)
            selected=this;
        this.islock = islock;
        this.name = name;
        // Local paths join folder, id and a fixed file name; folder "themes" with id 7 gives
        // "themes/7/bg.jpg", and the other four follow the same pattern.
        bg = folder+"/"+id + "/" + "bg.jpg";
        gif = folder+"/"+id + "/" + "bg.gif";
        profilePic = folder+"/"+id + "/" + "profile.png";
        on = folder+"/"+id + "/" + "on.png";
        off = folder+"/"+id + "/" + "off.png";

        Log.e("url",bg);

        // Marks the theme downloaded whenever "downloaded" fires on its event object;
        // startDownload also sets the flag itself before firing.
        event.addEventListner("downloaded", new EventHandler() {
            @Override
            public void callback(Event event) {
                downloaded = true;
            }
        });
    }

    /**
     * Picks fixed remote bg and gif addresses by id; only ids 3 to 26 get them, and any other id
     * leaves both null. name, profilePic, on and off are never set here, so they stay null.
     */
    public Theme(int id, boolean islock, Context context, String folder) {
        this.id = id;
        if (id==selectedId)
            selected=this;
        this.islock = islock;
        if(id==3){
            bg="http://themes.example/frame/images/45661531732160.png";
            gif="http://themes.example/frame/images/27211531732061.gif";
        } else if(id==4){
            bg="http://themes.example/frame/images/41101531732160.png";
            gif="http://themes.example/frame/images/27691531732061.gif";
        } else if(id==5){
            bg="http://themes.example/frame/images/24351531732160.png";
            gif="http://themes.example/frame/images/93531531732061.gif";
        } else if(id==6){
            bg="http://themes.example/frame/images/62971531732160.png";
            gif="http://themes.example/frame/images/16591531732061.gif";
        }else if(id==7){
            bg="http://themes.example/frame/images/66861531732160.png";
            gif="http://themes.example/frame/images/18251531732061.gif";
        }else if(id==8){
            bg="http://themes.example/frame/images/49621531732160.png";
            gif="http://themes.example/frame/images/34941531732061.gif";
        }else if(id==9){
            bg="http://themes.example/frame/images/12891531732160.png";
            gif="http://themes.example/frame/images/79091531732061.gif";
        }else if(id==10){
            bg="http://themes.example/frame/images/18941531732160.png";
            gif="http://themes.example/frame/images/40121531732061.gif";
        }else if(id==11){
            bg="http://themes.example/frame/images/79131531732160.png";
            gif="http://themes.example/frame/images/92451531732061.gif";
        }else if(id==12){
            bg="http://themes.example/frame/images/62661517221891.jpg";
            gif="http://themes.example/frame/images/20401517052684.gif";
        }else if(id==13){
            bg="http://themes.example/frame/images/77321517221891.jpg";
            gif="http://themes.example/frame/images/85501517052684.gif";
        }else if(id==14){
            bg="http://themes.example/frame/images/79701517221891.jpg";
            gif="http://themes.example/frame/images/52381517054928.gif";
        }else if(id==15){
            bg="http://themes.example/frame/images/26531517221891.jpg";
            gif="http://themes.example/frame/images/70161517055036.gif";
        }else if(id==16){
            bg="http://themes.example/frame/images/65221517221999.jpg";
            gif="http://themes.example/frame/images/35181517219944.gif";
        }else if(id==17){
            bg="http://themes.example/frame/images/57071517221999.jpg";
            gif="http://themes.example/frame/images/27791517220222.gif";
        }else if(id==18){
            bg="http://themes.example/frame/images/37491517221999.jpg";
            gif="http://themes.example/frame/images/31311517220336.gif";
        }else if(id==19){
            bg="http://themes.example/frame/images/45401517221999.jpg";
            gif="http://themes.example/frame/images/65171517220437.gif";
        }
        else if(id==20){
            bg="http://themes.example/frame/images/76521517221999.jpg";
            gif="http://themes.example/frame/images/29201517220531.gif";
        }
        else if(id==21){
            bg="http://themes.example/frame/images/95601517222061.jpg";
            gif="http://themes.example/frame/images/38011517220577.gif";
        }
        else if(id==22){
            bg="http://themes.example/frame/images/12341517222061.jpg";
            gif="http://themes.example/frame/images/77661517220663.gif";
        }
        else if(id==23){
            bg="http://themes.example/frame/images/74591517222061.jpg";
            gif="http://themes.example/frame/images/94941517220726.gif";
        }
        else if(id==24){
            bg="http://themes.example/frame/images/49671517222061.jpg";
            gif="http://themes.example/frame/images/16311517220833.gif";
        }
        else if(id==25){
            bg="http://themes.example/frame/images/49191517222061.jpg";
            gif="http://themes.example/frame/images/83021517220894.gif";
        }
        else if(id==26){
            bg="http://themes.example/frame/images/70421517222061.jpg";
            gif="http://themes.example/frame/images/46031517221715.gif";
        }
        Log.e("url",bg);
        Log.e("Gif", " " + gif);
        event.addEventListner("downloaded", new EventHandler() {
            @Override
            public void callback(Event event) {
                downloaded = true;
            }
        });
    }
    /**
     * Counts a theme as downloaded only when bg.gif exists in its id folder; the jpg and png
     * assets aren't checked. The stream is opened only to test for presence, and a failing close
     * leaves the result unchanged.
     */
    public boolean checkIfDownloaded(Context context){
        InputStream is = FileUtility.loadInputStreamFromStorage(""+id,"bg.gif",context);
        downloaded = is!=null;
        try {
            if (is!=null)
                is.close();
        } catch (IOException e) {
        }
        Log.e("Theme ",""+id+" downloaded is "+downloaded);
        return downloaded;
    }
    /**
     * Returns an open stream that the caller must close, or null when no gif has been saved for
     * this id.
     */
    public InputStream getSavedGif(Context context){
        InputStream is = FileUtility.loadInputStreamFromStorage(""+id,"bg.gif",context);
        if (is==null)
        {
            Log.e("getSavedGif: ","inputstream is null ");
        }
        return is;
    }
    /**
     * Starts five independent asynchronous requests whose callbacks can finish in any order. An
     * image request saves its bitmap on success and does nothing on failure, so downloaded can
     * turn true while images are missing.
     */
    public void startDownload(final Context context){
        downloading=true;
        event.myCallback(this,"startDownload");
        // Decoded to a Bitmap and saved as bg.jpg whatever the source format is.
        Ion.with(context).load(bg).asBitmap().setCallback(new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap result) {
                if (e==null)
                    FileUtility.saveToInternalStorage(result,""+id,"bg.jpg",context);
            }
        });
        //download profile Pic
        Ion.with(context).load(profilePic).asBitmap().setCallback(new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap result) {
                if (e==null)
                    FileUtility.saveToInternalStorage(result,""+id,"profile.png",context);
            }
        });
        Ion.with(context).load(on).asBitmap().setCallback(new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap result) {
                if (e==null) {
                    FileUtility.saveToInternalStorage(result, "" + id, "on.png", context);

                }
            }
        });
        Ion.with(context).load(off).asBitmap().setCallback(new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap result) {
                if (e==null) {
                    FileUtility.saveToInternalStorage(result, "" + id, "off.png", context);
                }
            }
        });
        //download Gif directly into inputstream
        Ion.with(context).load(gif).asInputStream().setCallback(new FutureCallback<InputStream>() {
            @Override
            public void onCompleted(Exception e, InputStream result) {
                if (e==null)
                {
                    // The gif is taken as a raw stream rather than a single-frame Bitmap, so its
                    // animation is kept; it is saved before the flags change and the event fires.
                    FileUtility.saveInputStreamToInternalStorage(result,""+id,"bg.gif",context);
                    downloading = false;
                    downloaded = true;
                    event.myCallback(null,"downloaded");
                }else{
                    // Listeners must use the exact key "faild"; on failure downloaded keeps its
                    // previous value.
                    event.myCallback(null,"faild");
                    downloading = false;
                }

            }
        });
    }
}
