/*
 * Draws one full-width, 48dp-tall button for a lazy list row, with the label supplied by the
 * caller through buttonContent, run in the Button's RowScope. Pressing it only writes true into
 * the shared showLicenseModal state. Showing the modal and setting the flag back to false happen
 * wherever else that state is read and written.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// List item with a full-width button that opens the license modal.
internal class LicenseButtonItem(
    private val showLicenseModal: MutableState<Boolean>,
    private val buttonContent: @Composable RowScope.() -> Unit
) {
    
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope
    ) {
        // A click never sets the flag to false. Repeated clicks while it is already true write the
        // same value again.
        Button(
            onClick = { 
                showLicenseModal.value = true 
            },
            modifier = Modifier.fillMaxWidth().height(48.dp),
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFF0B192C)
            ),
            border = BorderStroke(1.dp, Color(0xFF1E3D59)),
            content = buttonContent
        )
    }
    
}
