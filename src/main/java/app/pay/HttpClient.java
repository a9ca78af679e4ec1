/*
 * Sends GET or POST requests to the middleware with HttpURLConnection and wraps the outcome in a
 * PrintResult: a success flag plus a message holding either the body or an error text. Both
 * methods take the same path: log the URL, send the request, read the body on status 200, and
 * otherwise turn the reason phrase or exception text into a user-facing message. POST bodies
 * arrive Base64-encoded and are decoded before they are returned; GET bodies are returned as read.
 * Failures never throw; they come back as a failed PrintResult and, except for refused
 * connections, are written to the error log.
 */
package app.pay;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import app.model.PrintResult;

public class HttpClient {

    public static PrintResult get(String url, String params,int timeout){

        try{

            if(!url.contains("TigerAppGetMiddleWareVersion"))FileLogger.logInfo("httpGet请求", url);

            URL mURL = null;
            HttpURLConnection connection = null;
            String inLine = "";
            String result = "";

            // params is appended verbatim, so the caller supplies the query separator itself.
            mURL = new URL(url+params);
            connection = (HttpURLConnection) mURL.openConnection();
            connection.setRequestMethod("GET");
            // timeout is in seconds; for example, 20 gives 20000 ms for both connecting and
            // reading.
            connection.setConnectTimeout(timeout * 1000);
            connection.setReadTimeout(timeout * 1000);
            // On any status other than 200, the reason phrase is matched: text containing Found,
            // such as a redirect phrase, is reported as the middleware being unreachable, timed
            // out gets the retry message, and anything else returns the raw phrase.
            if (connection.getResponseCode() == 200) {
                InputStream inputStream = connection.getInputStream();//获取输入流

                InputStreamReader isr = new InputStreamReader(inputStream);

                BufferedReader reader = new BufferedReader(isr);

                // Each line gets a trailing newline, so a non-empty result ends with one even when
                // the body did not.
                while ((inLine = reader.readLine()) != null) {

                    result += inLine + "\n";
                }
                reader.close();
                return new PrintResult(true,result);
            }
            else if(connection.getResponseMessage().contains("Found")){
                return new PrintResult(false,"无法连接到中间件，请检查中间件是否启动");
            }
            else if(connection.getResponseMessage().contains("timed out")){
                return new PrintResult(false,"连接到中间件超时，请重试！");
            }
            else{
              return new PrintResult(false,connection.getResponseMessage());
            }

        }catch (Exception ex){

            // Refused connections are not logged, but every exception still maps to a result: text
            // containing Found or timed out gets the same messages as the status checks, and
            // anything else returns the exception text.
            if(ex.toString().indexOf("refused")<0){
                FileLogger.logError("网络请求异常，错误信息：", ex.toString());
            }

            if(ex.toString().contains("Found")){
                return new PrintResult(false,"无法连接到中间件，请检查中间件是否启动");
            }
            else if(ex.toString().contains("timed out")){
                return new PrintResult(false,"连接到中间件超时，请重试！");
            }
            else{
                return new PrintResult(false,ex.toString());
            }
        }
    }

    public static PrintResult post(String url,String params,int timeout) {

        try {

            if(!url.contains("TigerAppGetMiddleWareVersion"))FileLogger.logInfo("http请求", url);

            URL mURL = new URL(url);
            //建立连接
            HttpURLConnection connection  = (HttpURLConnection) mURL.openConnection();
            //设置参数
            connection.setConnectTimeout(timeout * 1000);
            connection.setReadTimeout(timeout * 1000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            connection.connect();

            //添加发送数据     使用输出流来传递数据
            DataOutputStream dos = new DataOutputStream(
                    connection.getOutputStream());
            // String.getBytes uses the platform default charset, so the body is sent in that
            // encoding.
            dos.write(params.getBytes());
            dos.flush();
            dos.close();

            //获得响应   返回值
            int code = connection.getResponseCode();
            connection.getContentType();
            connection.getContentEncoding();
            connection.getContentLength();
            connection.getHeaderFields();

            if (code == 200) {
                //此时通过connection可以获取响应体对应的流
                InputStream inputStream = connection.getInputStream();

                //  下面对获取到的输入流进行读取
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int len = -1;
                byte[] buf = new byte[1024];

                // The body is copied in 1024-byte chunks until read returns -1, then turned into a
                // string in the default charset.
                while ((len = inputStream.read(buf)) != -1) {
                    baos.write(buf, 0, len);
                }
                inputStream.close();
                baos.close();

                String result =new String(baos.toByteArray());

                // The response is Base64 text; it is decoded once for the log line and again for
                // the returned message.
                if(!url.contains("TigerAppGetMiddleWareVersion"))FileLogger.logInfo("请求"+url,"结果"+Base64Util.decodeBase64(result));
                return new PrintResult(true,Base64Util.decodeBase64(result));

            }
            else if(connection.getResponseMessage().contains("Found")){
                return new PrintResult(false,"无法连接到中间件，请检查中间件是否启动");
            }
            else if(connection.getResponseMessage().contains("timed out")){
                return new PrintResult(false,"连接到中间件超时，请重试！");
            }
            else{
                return new PrintResult(false,connection.getResponseMessage());
            }


        } catch (Exception ex) {
            // This uses the same exception mapping as get.
            if(ex.toString().indexOf("refused")<0){
                FileLogger.logError("网络请求异常，错误信息：", ex.toString());
            }

            if(ex.toString().contains("Found")){
                return new PrintResult(false,"无法连接到中间件，请检查中间件是否启动");
            }
            else if(ex.toString().contains("timed out")){
                return new PrintResult(false,"连接到中间件超时，请重试！");
            }
            else{
                return new PrintResult(false,ex.toString());
            }
        }

    }
}
