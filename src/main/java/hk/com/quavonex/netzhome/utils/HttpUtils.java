/*
 * Static helpers for HTTP calls to a fixed backend, plus image downloads from any absolute URL. An
 * image comes back either as a live stream or as a fully read byte array. postUrl first checks
 * that the host is reachable through getHttpConnectStatus, then sends its parameters in the query
 * string of a POST with no body. postFile builds a multipart body by hand from the shared boundary
 * and the two part builders, declaring an exact Content-Length worked out in a first pass. Most
 * failures are logged and turned into "" or null; getImageViewInputStream is the only method that
 * throws.
 */
package hk.com.quavonex.netzhome.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class HttpUtils {

    private final static int BUFF_SIZE = 512;
    private static final String TAG = "HttpUtils";
    /**
     * Multipart boundary: a random UUID with its dashes removed, so 32 hex characters. It is made
     * once when the class loads and is shared by every postFile call and both part builders.
     */
    private static final String bounday = UUID.randomUUID().toString().replaceAll("-","");
    /**
     * Base prefix for postUrl and postFile, read at call time. The path is appended directly with
     * no separator added.
     */
    static String api_url = "https://app.backend.example/";

    /**
     * Returns the open response stream only on status 200; otherwise it disconnects and returns
     * null, so callers must check for null. On success the caller owns the stream and must close
     * it. Malformed URLs and I/O errors propagate as exceptions.
     */
    public static InputStream getImageViewInputStream(String imageurl) throws IOException {
        HttpURLConnection connection = null;
        URL url;
        InputStream is;

        url = new URL(imageurl);
        connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(3000);
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        connection.setUseCaches(false);

        if (connection.getResponseCode() == 200) {
            is = connection.getInputStream();
            return is;
        } else {
            connection.disconnect();
            return null;
        }
    }



    /**
     * Returns null when the status isn't 200 or when any exception occurs, because bytes keeps its
     * initial null in both cases. The input stream is closed in finally on every exit path.
     */
    public static byte[] getImageViewArray(String imageurl) {

        HttpURLConnection con=null;
        InputStream is=null;
        ByteArrayOutputStream baos=null;
        byte[] bytes=null;
        try{
            URL url=new URL(imageurl);
            con=(HttpURLConnection)url.openConnection();
            con.setConnectTimeout(3000);
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.setUseCaches(false);
            if(con.getResponseCode()==200)
            {
                is=con.getInputStream();
                baos=new ByteArrayOutputStream();
                byte[] buffer=new byte[1024];
                int len=0;
                // read returns -1 at end of stream, and only the len bytes just read are copied,
                // so a short final read adds no leftover buffer data.
                while(-1!=(len=is.read(buffer)))
                {
                    baos.write(buffer,0,len);
                }
                bytes=baos.toByteArray();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(is!=null)
            {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return bytes;
    }


    /**
     * post connection
     */
    public static String postUrl (String path, Map<String, String> params, Context context) {
        // The reachability probe blocks for up to 3 seconds. If it fails, "" is returned without
        // sending the request, which is the same value an empty response gives.
        if(!getHttpConnectStatus()){
            return "";
        }
        StringBuffer sb = new StringBuffer();
        String str;
        StringBuffer buffer = new StringBuffer();
        HttpURLConnection connection = null;
        String url = "";
        String paramsStr = "";
        // Builds "?k1=v1&k2=v2": each pair gets a trailing "&", and the substring drops the last
        // one. For {a: "x y"} the result is "?a=x%20y". Only spaces are escaped, and pair order
        // follows the map's iteration order.
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = String.valueOf(entry.getKey());
                String value = String.valueOf(entry.getValue());
                value = value.replace(" ", "%20");
                buffer.append(key).append("=").append(value).append("&");
            }
            paramsStr = buffer.toString();
            paramsStr = "?" + paramsStr.substring(0, paramsStr.length() - 1);
        }
        try {
            url = api_url + path + paramsStr;

            URL apiUrl = new URL(url);
            connection = (HttpURLConnection) apiUrl.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10 * 1000);
            connection.setUseCaches(false);
            connection.connect();
            BufferedReader buffReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            // readLine strips line breaks, so a multi-line response is returned joined into one
            // line.
            while (null != (str = buffReader.readLine())) {
                str = new String(str.getBytes());
                sb.append(str);
            }
            buffReader.close();
            connection.disconnect();

        } catch (MalformedURLException e) {
            e.printStackTrace();

        } catch (ProtocolException e) {
            e.printStackTrace();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return sb.toString();
    }


    /**
     * POST upload file
     */
    public static String postFile(String path, Map<String, Object> params) {
        // Returns the response body on 200, or a JSON string with "msg" and "success": false for
        // other codes. It returns "" if an exception is thrown first, which includes any map value
        // that is neither a File nor a String, since it fails the String cast.
        StringBuffer buffer = new StringBuffer();
        DataOutputStream dos = null;
        HttpURLConnection connection = null;
        try {

            URL u = new URL(api_url + path);

            connection = (HttpURLConnection) u.openConnection();
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + bounday);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setDefaultUseCaches(false);

            // Counts the bytes produced by getBytes(), the same bytes written below.
            int contentLength = 0;
            // The first pass only sizes the body, so Content-Length can be set before
            // getOutputStream is opened. Each file is read fully here and read again in the second
            // pass. The extra 2 covers the "\r\n" written after the file bytes.
            Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                File file = null;
                String body = null;
                if (entry.getValue() instanceof File) {
                    file = (File) entry.getValue();
                    body = getContentFileHeader(file.getName());
                    byte[] bytes = getByte(file);
                    contentLength += body.getBytes().length + bytes.length + 2;
                } else {
                    body = getContentNormal(entry.getKey(), (String) entry.getValue());
                    contentLength += body.getBytes().length;
                }
            }

            // Closing delimiter; its characters are all ASCII, so length() equals its byte count.
            // With an empty map this is all that gets counted: 2 + 32 + 2 + 2 = 38.
            String endline = "--" + bounday + "--" + "\r\n";
            contentLength += endline.length();
            connection.setRequestProperty("Content-Length", contentLength + "");
            dos = new DataOutputStream(connection.getOutputStream());
            // This pass must emit the same parts, in the same order and with the same bytes, as
            // the sizing pass, or the declared length won't match the body.
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                File file = null;
                String body = null;
                if (entry.getValue() instanceof File) {
                    file = (File) entry.getValue();
                    body = getContentFileHeader(file.getName());

                    dos.write(body.getBytes());

                    dos.write(getByte(file));
                    dos.write("\r\n".getBytes());

                } else {
                    body = getContentNormal(entry.getKey(), (String) entry.getValue());

                    dos.write(body.getBytes());
                }
            }

            dos.write(endline.getBytes());
            dos.flush();

            int code = connection.getResponseCode();
            if (code == 200) {     //success
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                String str;
                while ((str = br.readLine()) != null) {
                    buffer.append(str);
                }
                br.close();
            } else {
                JSONObject json = new JSONObject();
                json.put("msg", "错误代码:" + code);
                json.put("success", false);
                buffer.append(json.toString());
            }

        } catch (Exception e) {
            Log.e(TAG, "", e);

        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }

                if (connection != null) {
                    connection.disconnect();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return buffer.toString();
    }


    /**
     * Every file goes under the form field "files" whatever its map key, with the file name
     * inserted unescaped. The trailing blank line separates the headers from the raw bytes.
     */
    private static String getContentFileHeader(String name) {
        String boundary = "--" + bounday;
        StringBuffer fileBody = new StringBuffer();
        fileBody.append(boundary).append("\r\n")
                .append("Content-Disposition:")
                .append(" form-data; filename=\"" + name + "\"; ")
                .append("name=\"files\"")
                .append("\r\n")
                .append("Content-Type: application/octet-stream")
                .append("\r\n").append("\r\n");
        return fileBody.toString();
    }

    /**
     * Builds a complete text part: boundary line, header, blank line, value, then CRLF. Key and
     * value are inserted as they are.
     */
    private static String getContentNormal(String key, String value) {
        String boundary = "--" + bounday;
        StringBuffer fileBody = new StringBuffer();
        fileBody.append(boundary).append("\r\n")
                .append("Content-Disposition:")
                .append(" form-data; name=\"" + key + "\"")
                .append("\r\n").append("\r\n")
                .append(value)
                .append("\r\n");
        return fileBody.toString();
    }

    /**
     * Loads the whole file into memory; a read error propagates to postFile's catch.
     */
    private static byte[] getByte(File files) throws Exception {
        DataInputStream dis = new DataInputStream(new FileInputStream(files));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] bt = new byte[1024];
        int size = 0;
        while ((size = dis.read(bt)) != -1) {
            bos.write(bt, 0, size);
        }
        bos.close();
        dis.close();
        byte[] content = bos.toByteArray();
        return content;
    }

    /**
     * Checks whether the backend host accepts a connection on port 80.
     */
    public static boolean getHttpConnectStatus(){
        // Opens a TCP connection to port 80 with a 3-second connect timeout and closes it at once;
        // nothing is sent. Any exception, including a timeout or an unknown host, yields false.
        boolean status = true;
        try
        {
            InetSocketAddress address = new InetSocketAddress("backend.example",80);
            Socket socket  = new Socket();
            socket.setSoTimeout(3000);
            socket.connect(address, 3000);
            socket.close();
        }
        catch (Exception e)
        {
            Log.i(TAG,e.getMessage());
            status = false;
        }
        return status;
    }
}
