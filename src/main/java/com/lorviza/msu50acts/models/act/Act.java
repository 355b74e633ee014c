/*
 * Holds an act in plain Java fields and implements the two list-cell interfaces. toCreateActModel
 * copies it into a CreateActModel. In that copy, missing coordinates become 0.0 and a missing type
 * or feeling becomes an empty code, so those form fields are never null. Hours become text, and
 * each image is converted through its own toCreateImageModel.
 */
package com.lorviza.msu50acts.models.act;

import com.lorviza.msu50acts.models.actType.ActType;
import com.lorviza.msu50acts.models.createActModels.CreateActModel;
import com.lorviza.msu50acts.models.feeling.Feeling;
import com.lorviza.msu50acts.models.imageModel.ImageModel;
import com.lorviza.msu50acts.models.userModel.UserModel;
import com.lorviza.msu50acts.utility.ListCellModel;
import com.lorviza.msu50acts.utility.ProfileListCell;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Act implements ListCellModel, ProfileListCell {
    public int id;
    public Date createdAt;
    public Date updatedAt;
    public Date deletedAt;
    public Date participatedAt;
    public Date startAt;
    public Date endAt;
    /**
     * Boxed so that a missing coordinate can stay null here; only the form model turns it into
     * 0.0.
     */
    public Double latitude;
    public Double longitude;
    public String communityPartner;
    public String description;
    public String reflection;
    public boolean isPublic;
    public boolean isOpportunity;
    public int engagementHours;
    public UserModel user;
    public ActType actType;
    public Feeling feeling;
    public List<ImageModel> images;


    public CreateActModel toCreateActModel(){
        CreateActModel model = new CreateActModel();
        model.id = id;
        model.communityPartner = communityPartner;
        model.actDescription = description;
        model.reflection = reflection;
        model.lat = (latitude != null)? latitude : 0.0;
        model.lon = (longitude != null)? longitude : 0.0;
        model.actDate = participatedAt;
        model.publicBool = isPublic;
        // Concatenating with "" turns the int into text, so 12 hours becomes "12".
        model.engagementHours = "" + engagementHours;
        model.actTypeCode = (actType != null)? actType.code : "";
        model.feelingCode = (feeling != null)? feeling.code : "";

        // A fresh list every time, empty when the act has no images, so the model's image list is
        // never null.
        model.images = new ArrayList<>();
        if(images != null){
            for(ImageModel image : images){
                model.images.add(image.toCreateImageModel());
            }
        }

        return model;
    }
}
