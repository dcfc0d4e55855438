/*
 * Process-wide settings for the feedback screens: the product name and id that every request
 * sends, plus optional theme and screen-event listeners. Every field starts null and stays null
 * until set. BaseRequest reads the product values on each execute, so setting them later only
 * affects later requests.
 */
package com.common.ntesfeedback.publicserviceImpl;

import com.common.ntesfeedback.publicservice.CustomThemeListener;
import com.common.ntesfeedback.publicservice.MainActivityEventListener;

public class FeedbackServiceImpl {
    private static FeedbackServiceImpl instance;
    private String product;
    private String productId;
    private CustomThemeListener customThemeListener;
    private MainActivityEventListener mainActivityEventListener;

    public static synchronized FeedbackServiceImpl getInstance() {
        if (instance == null) {
            instance = new FeedbackServiceImpl();
        }
        return instance;
    }

    public String getProduct() {
        return product;
    }

    /**
     * A null product is sent as the text "null", because BaseRequest encodes each value through
     * String.valueOf.
     */
    public void setProduct(String product) {
        this.product = product;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public CustomThemeListener getCustomThemeListener() {
        return customThemeListener;
    }

    public void setCustomThemeListener(CustomThemeListener customThemeListener) {
        this.customThemeListener = customThemeListener;
    }

    public MainActivityEventListener getMainActivityEventListener() {
        return mainActivityEventListener;
    }

    public void setMainActivityEventListener(MainActivityEventListener mainActivityEventListener) {
        this.mainActivityEventListener = mainActivityEventListener;
    }
}
