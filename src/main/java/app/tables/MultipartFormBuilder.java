/*
 * Turns a list of name-value pairs into a browser-compatible multipart HTTP body. Keys prefixed
 * "filename=" become file parts and all other keys become text parts.
 */
package app.tables;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

public class MultipartFormBuilder
{
  /**
   * Public and replaceable through setParameters. buildEntity casts each entry to
   * BasicNameValuePair, so any other NameValuePair type makes the build return null.
   */
  public List<NameValuePair> parameters;

  public MultipartFormBuilder()
  {
    parameters = new ArrayList<NameValuePair>();
  }

  public void setParameters(List<NameValuePair> parameters)
  {
    this.parameters = parameters;
  }

  public HttpEntity buildEntity()
  {
    HttpEntity result = null;
    try
    {
      MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

      for (int i = 0; i < parameters.size(); i++)
      {
        BasicNameValuePair nameValuePair = (BasicNameValuePair) parameters.get(i);

        String key = nameValuePair.getName();
        // For a key such as "filename=photo", the part is named "photo" and the value is parsed as
        // a URI whose path names the file. A missing file is skipped, and every file is labeled
        // image/jpg.
        if (key.startsWith("filename="))
        {
          // Assumes that the value is the uri to a file and builds the multipart entity that way
          String fileUriString = nameValuePair.getValue();

          Uri fileUri = Uri.parse(fileUriString);
          File file = new File(fileUri.getPath());

          if (file.exists())
          {
            FileBody fileBody = new FileBody(file, "image/jpg");
            entity.addPart(key.substring(key.indexOf("=") + 1), fileBody);
          }
          else
          {
            continue;
          }
        }
        else
        {
          entity.addPart(key, new StringBody(nameValuePair.getValue()));
        }
      }
      result = entity;
      return entity;
    }
    catch (Exception e)
    {

    }

    // Reached only when an exception was thrown inside the try, so the result is null in that
    // case.
    return result;
  }
}
