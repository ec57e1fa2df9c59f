/*
 * Requires a non-empty username to be unique among the entries in "updatedVoIPList" that share the
 * form's current service provider. The check applies only when that provider has
 * authentication-username registration enabled; otherwise the constraint is not applied.
 */
package com.welvotor.ui.view.voipNumbers;

import com.welvotor.model.VoIPServiceProvider;
import com.welvotor.ui.constraints.AbstractPhoenixConstraint;
import com.welvotor.ui.constraints.IfNotEmptyConstraint;
import com.welvotor.ui.constraints.IfThenConstraint;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.phoenix.constraints.UniqueValueConstraint;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;

public class UniqueUsernameConstraint extends IfThenConstraint {

    public UniqueUsernameConstraint(FormModel formModel) {
		super(
				// If sp enabled
				new AbstractPhoenixConstraint("serviceProvider") {

				    @Override
				    protected boolean test(PropertyAccessStrategy propertyAccessStrategy) {
						// With no provider selected the condition is false, so no uniqueness check
						// runs.
						VoIPServiceProvider sp = (VoIPServiceProvider)propertyAccessStrategy.getPropertyValue(getPropertyName());
				        if (sp != null) {
				            return sp.getAuthenticationUserNameRegistrationEnabled();
				        }
				        return false;
				    }
				},

				// Then we check for uniqueness
				new IfNotEmptyConstraint("username",
						new UniqueValueConstraint("username", "updatedVoIPList", "displayId",
								new PropertyEqualsConstraint("serviceProvider",
										new ValueModel[] { formModel.getValueModel("serviceProvider") }
								)
						)
				)
		);
    }
}
