/*
 * Decides at launch which window to open. It reads a saved user name, user id and access token
 * from user preferences. When all three are non-empty it loads fxml/Home.fxml, and otherwise it
 * loads fxml/Login.fxml. Both paths load the FXML with the I18n resource bundle, give the scene a
 * transparent fill, set the title and icon, and hand the primary stage to the loaded controller. A
 * first raw argument of "startup" marks a launch that may close the home window at once, depending
 * on a settings flag.
 */
package com.cyritra.gpuuploadervn;

import com.cyritra.gpuuploadervn.Home.HomeController;
import com.cyritra.gpuuploadervn.Home.SettingsController;
import com.cyritra.gpuuploadervn.Login.LoginController;

import java.io.IOException;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class GPUuploaderVNApplication extends Application {
  private double x = 0, y = 0;
  
  @Override
  public void start(Stage primaryStage) throws Exception {
    ResourceBundle bundle = I18n.getBundle();
    boolean isStartup = false;
    Parameters params = this.getParameters();
    // Only the first raw argument is checked, and the match is exact and case-sensitive, so
    // "Startup", or "startup" in second place, leaves isStartup false.
    List<String> listArgs = params.getRaw();
    if (listArgs.size() > 0) {
      if (listArgs.get(0).equals("startup")) {
        isStartup = true;
      }
    }
    // The preferences node is named after LoginController's fully qualified class name; a missing
    // key reads as the empty string.
    Preferences userPreferences = Preferences.userRoot().node(LoginController.class.getName());
    String userName = userPreferences.get("username", "");
    String idUser = userPreferences.get("userId", "");
    String accessToken = userPreferences.get("accessToken", "");
    
    FXMLLoader fxmlLoader = new FXMLLoader();
    fxmlLoader.setResources(bundle);
    if (!userName.equals("") && !idUser.equals("") && !accessToken.equals("")) {
      
      fxmlLoader.setLocation(this.getClass().getClassLoader().getResource("fxml/Home.fxml"));
      Scene scene = null;
      try {
        scene = new Scene(fxmlLoader.<Parent>load());
        scene.setFill(Color.TRANSPARENT);
      } catch (IOException e) {
        Logger logger = Logger.getLogger(getClass().getName());
        logger.log(Level.SEVERE, "Failed to create new Window.", e);
        // Rethrowing after logging makes start fail, so no stage is set up with a null scene.
        throw e;
      }

      primaryStage.setTitle(config.NAME_APP);
      primaryStage.setScene(scene);
      primaryStage.setResizable(true);

      // The minimum size is 1130x790 when HomeController.isWindowAndMac() returns true, and
      // 1060x740 otherwise.
      if(HomeController.isWindowAndMac()){
        primaryStage.setMinWidth(1130);
        primaryStage.setMinHeight(790);
      }else {
        primaryStage.setMinWidth(1060);
        primaryStage.setMinHeight(740);
      }

      Image icon = new Image("images/icon.png");
      primaryStage.getIcons().add(icon);


      // The stage is shown before its controller receives it through setStageFULL.
      primaryStage.show();
      // Get the HomeController instance
      HomeController controller = fxmlLoader.getController();
      // Call the setter method and pass the stage
      controller.setStageFULL(primaryStage);

      if (HomeController.isWindowAndMac()){
        // This extra stage has a utility style, a maximum size of zero and an X of
        // Double.MAX_VALUE, so it takes no visible area; it is created only when isWindowAndMac()
        // is true.
        Stage hidenStage = new Stage();
        hidenStage.initStyle(StageStyle.UTILITY);
        hidenStage.setMaxHeight(0);
        hidenStage.setMaxWidth(0);
        hidenStage.setX(Double.MAX_VALUE);
        hidenStage.show();
      }

      // On a "startup" launch with the settings flag off, the home window closes right after being
      // shown; the extra stage above, if one was created, is not closed here.
      if (isStartup && !SettingsController.getStartUpWithWindowsGUI()) {
        primaryStage.close();
      }

    } else {
      fxmlLoader.setLocation(this.getClass().getClassLoader().getResource("fxml/Login.fxml"));
      Scene scene = null;
      try {
        scene = new Scene(fxmlLoader.<Parent>load());
        scene.setFill(Color.TRANSPARENT);
      } catch (IOException e) {
        Logger logger = Logger.getLogger(getClass().getName());
        logger.log(Level.SEVERE, "Failed to create new Window.", e);
        throw e;
      }



      primaryStage.setTitle(config.NAME_APP);
      primaryStage.setScene(scene);
      // The login window keeps its FXML layout size: it is not resizable and is sized to the
      // scene.
      primaryStage.setResizable(false);
      primaryStage.sizeToScene();


      Image icon = new Image("images/icon.png");
      primaryStage.getIcons().add(icon);


      LoginController controller = fxmlLoader.getController();
      controller.setStageLogin(primaryStage);

      // Closing the login window ends both the JavaFX platform and the JVM; the home branch sets
      // no such handler.
      primaryStage.setOnCloseRequest(event -> {
        Platform.exit();
        System.exit(0);
      });

    primaryStage.show();
  }
  }
}
