/*
 * Turns an image's placement data into a textured 3D object. createImage writes a small Wavefront
 * OBJ text file holding a front quad and a second quad set slightly behind it. It parses that file
 * with Rajawali's LoaderOBJ and pairs the parsed Object3D with the image texture loaded from the
 * data's folder. Which axis plane the quad lies in depends on which size values are non-zero. A
 * null image path, an IOException or a ParsingException gives null.
 */
package com.briroza.augmentedrealityviewer.app.viewer.rendering;

import android.content.Context;

import com.briroza.augmentedrealityviewer.app.data.Data;
import com.briroza.augmentedrealityviewer.app.utils.Texture;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;

import lib.rajawali.Object3D;
import lib.rajawali.parser.LoaderOBJ;
import lib.rajawali.parser.ParsingException;
import lib.rajawali.renderer.RajawaliRenderer;

public class ImageSquare {

    private Object3D mObject;
    private Texture mTexture;

    /**
     * Gap in model units between the front quad and the second quad, which sits on the negative
     * side of the front plane.
     */
    private static final double hidingBackImageOffset = 0.3;

    private ImageSquare(Object3D object3D, Texture texture){
        mObject = object3D;
        mTexture = texture;
    }


    /**
     * Rewrites object.obj in the app's files directory on each call and then parses it. The
     * offsets give the quad's minimum corner and the sizes give its extent: offsets (0,0,0) with
     * X=2 and Y=1 give front corners (0,0,0), (0,1,0), (2,1,0), (2,0,0) and back corners at z =
     * -0.3.
     */
    public static ImageSquare createImage(Data data, Context context) {


        //-------DOC---------
        // v -> x,y,z
        // vt -> u, v
        // vn -> x, y, z
        // f -> v/vt v/vt v/vt (facce)

        if(data.getXml().getImagePath() != null) try {


                URL fileUrl = new File(context.getFilesDir(), "object.obj").toURI().toURL();

                // PrintWriter records write errors instead of throwing, so only opening the file
                // or building the URL reaches the IOException catch.
                PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(fileUrl.getPath())));

                // Used here only as the argument that LoaderOBJ's constructor takes.
                final RajawaliRenderer renderer = new RajawaliRenderer(context);

                // Built before the file is written, but parse runs only after out.close() flushes
                // the buffered text, so the parser sees the complete file.
                LoaderOBJ objParser = new LoaderOBJ(renderer, fileUrl.getPath());

                Texture texture = Texture.loadTextureFromSdCard(data.getXml().getFolderPath() + "/" + data.getXml().getImagePath());

                double mImageXsize = data.getXml().getImageXsize();
                double mImageYsize = data.getXml().getImageYsize();
                double mImageZsize = data.getXml().getImageZsize();

                double mImageXOffset = data.getXml().getImageXOffset();
                double mImageYOffset = data.getXml().getImageYOffset();
                double mImageZOffset = data.getXml().getImageZOffset();

                // X and Y non-zero gives a quad in the plane z = zOffset. Otherwise, Y and Z
                // non-zero gives the plane x = xOffset. Every other case, even with X or Z zero,
                // uses X and Z in the plane y = yOffset.
                if (mImageXsize != 0 && mImageYsize != 0) { //se le y e le x sono diverse da zero

                    out.println("v " + mImageXOffset + " " + mImageYOffset + " " + mImageZOffset);
                    out.println("v " + mImageXOffset + " " + (mImageYOffset + mImageYsize) + " " + mImageZOffset);
                    out.println("v " + (mImageXOffset + mImageXsize) + " " + (mImageYOffset + mImageYsize) + " " + mImageZOffset);
                    out.println("v " + (mImageXOffset + mImageXsize) + " " + mImageYOffset + " " + mImageZOffset);

                    out.println("v " + mImageXOffset + " " + mImageYOffset + " " + (mImageZOffset - hidingBackImageOffset));
                    out.println("v " + mImageXOffset + " " + (mImageYOffset + mImageYsize) + " " + (mImageZOffset - hidingBackImageOffset));
                    out.println("v " + (mImageXOffset + mImageXsize) + " " + (mImageYOffset + mImageYsize) + " " + (mImageZOffset - hidingBackImageOffset));
                    out.println("v " + (mImageXOffset + mImageXsize) + " " + mImageYOffset + " " + (mImageZOffset - hidingBackImageOffset));

                    // u follows X and v follows Y, in the corner order above.
                    out.println("vt 0 0");
                    out.println("vt 0 1");
                    out.println("vt 1 1");
                    out.println("vt 1 0");

                } else if (mImageYsize != 0 && mImageZsize != 0) {

                    out.println("v " + mImageXOffset + " " + mImageYOffset + " " + mImageZOffset);
                    out.println("v " + mImageXOffset + " " + mImageYOffset + " " + (mImageZOffset + mImageZsize));
                    out.println("v " + mImageXOffset + " " + (mImageYOffset + mImageYsize) + " " + (mImageZOffset + mImageZsize));
                    out.println("v " + mImageXOffset + " " + (mImageYOffset + mImageYsize) + " " + mImageZOffset);

                    out.println("v " + (mImageXOffset - hidingBackImageOffset) + " " + mImageYOffset + " " + mImageZOffset);
                    out.println("v " + (mImageXOffset - hidingBackImageOffset) + " " + mImageYOffset + " " + (mImageZOffset + mImageZsize));
                    out.println("v " + (mImageXOffset - hidingBackImageOffset) + " " + (mImageYOffset + mImageYsize) + " " + (mImageZOffset + mImageZsize));
                    out.println("v " + (mImageXOffset - hidingBackImageOffset) + " " + (mImageYOffset + mImageYsize) + " " + mImageZOffset);

                    // u falls from 1 to 0 as Y grows, and v follows Z.
                    out.println("vt 1 0");
                    out.println("vt 1 1");
                    out.println("vt 0 1");
                    out.println("vt 0 0");

                } else {

                    out.println("v " + mImageXOffset + " " + mImageYOffset + " " + mImageZOffset);
                    out.println("v " + mImageXOffset + " " + mImageYOffset + " " + (mImageZOffset + mImageZsize));
                    out.println("v " + (mImageXOffset + mImageXsize) + " " + mImageYOffset + " " + (mImageZOffset + mImageZsize));
                    out.println("v " + (mImageXOffset + mImageXsize) + " " + mImageYOffset + " " + mImageZOffset);

                    out.println("v " + mImageXOffset + " " + (mImageYOffset - hidingBackImageOffset) + " " + mImageZOffset);
                    out.println("v " + mImageXOffset + " " + (mImageYOffset - hidingBackImageOffset) + " " + (mImageZOffset + mImageZsize));
                    out.println("v " + (mImageXOffset + mImageXsize) + " " + (mImageYOffset - hidingBackImageOffset) + " " + (mImageZOffset + mImageZsize));
                    out.println("v " + (mImageXOffset + mImageXsize) + " " + (mImageYOffset - hidingBackImageOffset) + " " + mImageZOffset);

                    // u falls from 1 to 0 as X grows, and v follows Z.
                    out.println("vt 1 0");
                    out.println("vt 1 1");
                    out.println("vt 0 1");
                    out.println("vt 0 0");
                }

            // The back quad's four coordinates all point at (0,0), so it samples the texture at
            // one spot instead of showing the image.
            out.println("vt 0 0");
            out.println("vt 0 0");
            out.println("vt 0 0");
            out.println("vt 0 0");

            //FACCE
            out.println("f 1/1 2/2 3/3");
            out.println("f 1/1 3/3 4/4");
            // Back quad, split like the front one into two triangles that share corners 5 and 7;
            // OBJ indices are 1-based, and each vertex uses the vt with its own number.
            out.println("f 5/5 6/6 7/7");
            out.println("f 5/5 7/7 8/8");

            out.close();
            objParser.parse();

            return new ImageSquare(objParser.getParsedObject(), texture);

        } catch (IOException | ParsingException e) {
            // Callers get null with no detail of which step failed.
            return null;
        }
        else
            return null;
    }


    public Object3D getObject() {
        return mObject;
    }

    public Texture getTexture() {
        return mTexture;
    }
}
