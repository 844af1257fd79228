/*
 * Launches JavaFX with GPUuploaderVNApplication, forwarding the command-line arguments unchanged.
 */
package com.cyritra.gpuuploadervn;

import javafx.application.Application;

public class Main {

  public static void main(String[] args) {

    Application.launch(GPUuploaderVNApplication.class, args);
  }

}
