package meltatec.appreciate.be.meltatec.asynctasks;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Async task that will post the MeltaTec to the POST api.
 */
public class PostAsyncTask extends AsyncTask<Void, Void, String> {

    private String description;
    private String image;
    private List<String> emails;
    /**
     * Held weakly so the running task does not keep the listener alive. If the listener has been
     * collected, the result is dropped.
     */
    private WeakReference<PostAsyncTaskListener> listener;

    public void setListener(final PostAsyncTaskListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     *
     * @param description - the description of the memory
     * @param image - the image of the memory
     * @param emails - the email addresses
     */
    public PostAsyncTask(final String description, final String image, final List<String> emails) {
        this.description = description;
        this.image = image;
        this.emails = emails;
    }

    @Override
    protected String doInBackground(final Void... params) {
        HttpClient httpClient = new DefaultHttpClient();
        // The system property meltatec.api.url points the post at another server, such as a local one.
        HttpPost httpPost = new HttpPost(System.getProperty("meltatec.api.url", "https://live.example/api/meltatec"));
        String result = "";
        try {
            // 3 is only the initial capacity. The list grows by one entry per email.
            List<NameValuePair> nameValuePairs = new ArrayList<>(3);
            nameValuePairs.add(new BasicNameValuePair("description", description));
            nameValuePairs.add(new BasicNameValuePair("image", image));
            // Each address is sent as its own "email[]" field with the key repeated. An empty list
            // sends no email field.
            for (String email : emails) {
                nameValuePairs.add(new BasicNameValuePair("email[]", email));
            }

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = httpClient.execute(httpPost);
            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String line;
            // Lines are joined without separators, so the response body's line breaks are lost.
            while ((line = rd.readLine()) != null) {
                result += line;
            }
        } catch (IOException e) {
            // null tells the listener the request or read failed. A successful empty body gives
            // "".
            result = null;
        } finally {
            // Closes the connection and the response stream that the reader reads.
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }

    @Override
    protected void onPostExecute(final String result) {
        super.onPostExecute(result);
        if (listener != null && listener.get() != null) listener.get().onPostResult(result);
    }

    public interface PostAsyncTaskListener {
        public void onPostResult(String result);
    }
}
