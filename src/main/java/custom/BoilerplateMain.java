/*
 * Keeps the state for one SDK web request: references to the activity, context and listeners, the
 * game's custom parameters, and the last form body built for sending. Each of the three setters
 * turns a set of key/value pairs into an OkHttp FormBody stored in RequestBody_, and writes the
 * same pairs into query as "key=value" joined by "&", overwriting both fields. The no-argument
 * setter takes its pairs from values read through Activity_, so that field has to be assigned
 * first. Every setter swallows its exceptions, and a failed build leaves RequestBody_ holding
 * whatever it held before.
 */
package custom;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.garvitia.android.common.StringResourceReader;
import com.garvitia.android.controller.listener.AuthenticationListener;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class BoilerplateMain {
    public static BoilerplateMain init(){
        return new BoilerplateMain();
    }
    /**
     * Last form body built by one of the setters below; it is replaced only when a build reaches
     * its last step, so a failure keeps the older body.
     */
    public RequestBody RequestBody_;

    public String process = "";

    public Activity Activity_= null;
    public InterfaceCallbackSdk InterfaceCallbackSdk_= null;
    public AuthenticationListener AuthenticationListener_ = null;
    public Context Context_ = null;

    // custom parameter
    public String sReference="";
    public String sGameOrderId="";
    public String sServerId = "";
    public String sServerName = "";
    public String sCharacterId = "";
    public String sInGameName = "";
    public String sGoodsName = "";
    public String flag = "";

    public BoilerplateUserDetail BoilerplateUserDetail_ = null;

    public String url_result = "";
    /**
     * Same pairs as RequestBody_, joined as key=value with "&" from the raw String.valueOf text,
     * without the escaping that FormBody applies to its fields.
     */
    public String query = "";

    public void setRequestBody(Bundle bundle){
        try{
            FormBody.Builder formBuilder = new FormBody.Builder();
            this.query = "";
            for(String key: bundle.keySet()){
                // String.valueOf turns a null entry into the text "null", so a key whose value is
                // missing is still sent as a field.
                String value=String.valueOf(bundle.get(key));
                formBuilder.add(key, value);
                this.query += "&"+key+"="+value;
            }
            // Drops the "&" that the first pair added at the front. For example, g=7 and s=ab give
            // "g=7&s=ab" in keySet order. With an empty bundle the string is empty, substring(1,0)
            // throws, and the catch leaves RequestBody_ as it was.
            this.query = this.query.substring(1,this.query.length());
            this.RequestBody_ = formBuilder.build();
        }
        catch (Exception e){
        }
    }


    public void setInitGarvitiaUI(){
        try{
            FormBody.Builder formBuilder = new FormBody.Builder();
            Bundle bundle = new Bundle();
            // Game id and SDK key are both read through Activity_, so it must be set before this
            // call.
            bundle.putString("g", StringResourceReader.getGameId(this.Activity_));
            String sdk_key = StringResourceReader.getSdkKey(this.Activity_);
            bundle.putString("s",sdk_key);

            this.query = "";
            for(String key: bundle.keySet()){
                String value=String.valueOf(bundle.get(key));
                formBuilder.add(key, value);
                this.query += "&"+key+"="+value;
            }
            this.query = this.query.substring(1,this.query.length());
            this.RequestBody_ = formBuilder.build();
        }
        catch (Exception e){
        }
    }

    public void setServiceTimeReport(Bundle bundle){
        try{
            String str_data_account_active = CfgIsdk.setget_preference_str
                    ("", this.Activity_,
                            CfgIsdk.get_id
                            , CfgIsdk.strk_game_id
                    );

            String str_id = "";
            String str_token = "";
            try{
                JSONObject data_getLoginResult = new JSONObject(str_data_account_active);
                str_id = data_getLoginResult.optString("Id", "");
                str_token = data_getLoginResult.optString(
                        "Token", "");
            }
            catch (Exception e){
            }

            // Only the bundle's own pairs go into the body and query; the build follows the same
            // steps as setRequestBody.
            FormBody.Builder formBuilder = new FormBody.Builder();

            this.query = "";
            for(String key: bundle.keySet()){
                String value=String.valueOf(bundle.get(key));
                formBuilder.add(key, value);
                this.query += "&"+key+"="+value;
            }
            this.query = this.query.substring(1,this.query.length());
            this.RequestBody_ = formBuilder.build();
        }
        catch (Exception e){
        }
    }
}
