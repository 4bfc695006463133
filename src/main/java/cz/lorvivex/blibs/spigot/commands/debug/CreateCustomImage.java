/*
 * Packs a string into the pixel samples of a 64x64 ARGB image and saves it as server-icon.png in
 * the working directory. createImageWithCustomData writes a 4-byte length prefix into the first
 * band of the first four pixels of row 0, then the string's bytes four per pixel from (4, 0)
 * onward, row by row, filling the rest with zeros. perform feeds it the list form of a fixed block
 * of MiniMessage lines and writes the result with ImageIO.
 */
package cz.lorvivex.blibs.spigot.commands.debug;

import cz.lorvivex.blibs.spigot.BLibs;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.bukkit.command.CommandSender;

public class CreateCustomImage implements Debug {

    @Override
    public boolean console() {
        return true;
    }

    /**
     * Throws IllegalArgumentException when the encoded bytes exceed 16368, that is 64 * 64 * 4
     * samples minus 16; an empty input gives length 0 and an all-zero data area.
     */
    public static BufferedImage createImageWithCustomData(String customData) {
        int width = 64;
        int height = 64;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

        WritableRaster raster = image.getRaster();

        // Convert custom data to bytes
        byte[] dataBytes = customData.getBytes();

        // Ensure the data fits into the image, leaving room for the length information
        int dataLength = dataBytes.length;
        int maxDataLength = width * height * 4 - 16; // Subtracting the 4 length pixels (16 bytes)

        if (dataLength > maxDataLength) {
            throw new IllegalArgumentException("Custom data is too large to fit into the image");
        }

        // Store the length of the data in the first band of the first 4 pixels
        for (int i = 0; i < 4; i++) {
            // Little-endian: byte i of the length goes to pixel (i, 0), band 0. For 300 bytes
            // (0x12C) the samples are 44, 1, 0, 0; the other bands of these pixels stay 0 from the
            // new image.
            raster.setSample(i, 0, 0, (dataLength >> (i * 8)) & 0xFF);
        }

        // Set custom data
        int dataIndex = 0;
        for (int y = 0; y < height; y++) {
            // Row 0 starts at x = 4 to skip the length pixels; every later row starts at 0.
            for (int x = (y == 0) ? 4 : 0; x < width; x++) {
                // Each pixel takes the next four bytes in band order, so data byte n lands at
                // linear pixel index 4 + n / 4, counted row by row, in band n % 4.
                int[] pixel = new int[4];
                for (int i = 0; i < 4; i++) {
                    if (dataIndex < dataBytes.length) {
                        pixel[i] = dataBytes[dataIndex] & 0xFF;
                        dataIndex++;
                    } else {
                        pixel[i] = 0; // Pad remaining samples with zeros
                    }
                }
                raster.setPixel(x, y, pixel);
            }
        }

        return image;
    }

    @Override
    public String getLabel() {
        return "createcustomimage";
    }

    @Override
    public void perform(CommandSender sender, String[] args, BLibs plugin) {
        List<String> infoList = new ArrayList<>(Arrays.asList(
                "<gray>Role play, staveni, seznamky.",
                "",
                "<bold><white>Informace",
                " <bold><white>» </white></bold><gray>Status: </gray><yellow>%basic_network_status_creat21%",
                " <bold><white>» </white></bold><gray>Hracu: </gray><yellow>%basic_network_players_creat21%/%basic_network_maxPlayers_creat21%",
                " <bold><white>» </white></bold><gray>Verze: </gray><yellow>1.13 - 1.21",
                "",
                "<bold><white>Obsahuje:",
                " <bold><white>| </white></bold><yellow>Pozemky",
                " <bold><white>| </white></bold><yellow>Promeny",
                " <bold><white>| </white></bold><yellow>Ozdobne hlavy",
                " <bold><white>| </white></bold><underlined><gold>World Edit",
                " <bold><white>| </white></bold><yellow>Svatby",
                " <bold><white>| </white></bold><yellow>Doplnky",
                " <bold><white>| </white></bold><underlined><gold>Nabytek",
                " <bold><white>| </white></bold><underlined><gold>Malovani",
                " <bold><white>| </white></bold><yellow>Crafting banneru",
                " <bold><white>| </white></bold><yellow>Crafting armoru",
                " <bold><white>| </white></bold><yellow>Crafting ohnostroju",
                " <bold><white>| </white></bold><yellow>A dalsi...",
                "",
                " <white># </white><gray>Klikni pro pripojeni"

        ));
        // infoList.toString() wraps the lines in brackets and joins them with ", ", so that single
        // string, not the separate lines, is what gets stored.
        BufferedImage imageWithCustomData = createImageWithCustomData(infoList.toString());
        try {
            // Save the image as the server icon
            File outputfile = new File("server-icon.png");
            // The path is relative to the process's working directory; a write failure is only
            // printed, and perform returns normally.
            ImageIO.write(imageWithCustomData, "png", outputfile);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
