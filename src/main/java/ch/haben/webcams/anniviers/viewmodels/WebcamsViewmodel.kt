package ch.haben.webcams.anniviers.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import ch.haben.webcams.anniviers.models.Locations
import ch.haben.webcams.anniviers.models.Webcam
import ch.haben.webcams.anniviers.network.loadJsonList
import ch.haben.webcams.anniviers.network.parseJsonList

import kotlinx.coroutines.launch

class WebcamsViewmodel : ViewModel() {

    /**
     * Starts as an empty list, so observers never see null before loading.
     */
    private val _allWebcams = MutableLiveData<List<Webcam>>(emptyList())
    val allWebcams: LiveData<List<Webcam>> get() = _allWebcams

    private val _selectedWebcam = MutableLiveData<Webcam?>(null)
    val selectedWebcam: LiveData<Webcam?> get() = _selectedWebcam

    private val _selectedFilter = MutableLiveData<Locations>(Locations.ALL)
    val selectedFilter: LiveData<Locations> get() = _selectedFilter


    fun loadWebcamsList() {
        viewModelScope.launch {
            // Runs in viewModelScope, so the load is cancelled when the ViewModel is cleared; a
            // failed download or bad JSON gives null and leaves the list as it was.
            val json: String = loadJsonList() ?: return@launch
            val webcamList: List<Webcam> = parseJsonList(json) ?: return@launch
            // postValue lets this run off the main thread; several posts before the main thread
            // runs keep only the last value.
            _allWebcams.postValue(webcamList)
        }
    }


    fun selectWebcam(webcam: Webcam?) {
        _selectedWebcam.postValue(webcam)
    }

    /**
     * Calling with no argument resets the filter to ALL.
     */
    fun selectFilter(location: Locations = Locations.ALL) {
        _selectedFilter.postValue(location)
    }
}
