/*
 * Records a player's server, character and level, and builds the form request that reports them.
 * user_detail copies its arguments into the fields, reads the stored account value from
 * preferences, then puts eight short keys (g, s, i, si, sn, ig, lv, ci) into a Bundle. That Bundle
 * becomes both an OkHttp FormBody in RequestBody_ and a "key=value&..." string in query.
 */
package custom;

import android.app.Activity;
import android.os.Bundle;

import com.garvitia.android.common.StringResourceReader;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class BoilerplateUserDetail {
    public static BoilerplateUserDetail init(){
        return new BoilerplateUserDetail();
    }

    public String userId = "";
    public String inGameName = "";
    public String characterId = "";
    public String gameAppValue = "";
    public String server = "";
    public String serverId = "";
    public String serverName = "";
    public String level = "";

    public String query = "";
    public RequestBody RequestBody_;

    public void user_detail(Activity activity,String serverId, String serverName,
                            String inGameName, String level, String characterId ){

        // userId receives the entire string stored under strk_game_id.
        // CfgIsdk.SetPasswordAndUsername parses that same entry as a JSON object, but here it is
        // sent unparsed. It is "" when nothing has been stored.
        String userId= CfgIsdk.setget_preference_str
                ("", activity,
                        CfgIsdk.get_id
                        , CfgIsdk.strk_game_id
                );

        // The fields are assigned before the try, so they hold the new values even if building the
        // request fails.
        this.userId = userId;
        this.serverId = serverId;
        this.serverName = serverName;
        this.inGameName = inGameName;
        this.level = level;
        this.characterId = characterId;
        try{
            FormBody.Builder formBuilder = new FormBody.Builder();

            // bundle query
            Bundle bundle = new Bundle();
            bundle.putString("g", StringResourceReader.getGameId(activity));
            String sdk_key = StringResourceReader.getSdkKey(activity);
            bundle.putString("s",sdk_key);
            // A null argument is stored as null and later read back through String.valueOf, so it
            // is sent as the text "null".
            bundle.putString("i",userId);
            bundle.putString("si",serverId);
            bundle.putString("sn",serverName);
            bundle.putString("ig",inGameName);
            bundle.putString("lv",level);
            bundle.putString("ci",this.characterId);

            this.query = "";
            for(String key: bundle.keySet()){
                String value=String.valueOf(bundle.get(key));
                formBuilder.add(key, value);
                this.query += "&"+key+"="+value;
            }
            // Removes the leading "&". Eight keys are always present, so the string is never empty
            // at this point.
            this.query = this.query.substring(1,this.query.length());
            this.RequestBody_ = formBuilder.build();
        }
        catch (Exception e){
        }

    }
}
